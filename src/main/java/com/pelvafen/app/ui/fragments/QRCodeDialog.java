/*
 * A dialog that shows an optional title, an optional description and a QR image rendered from a
 * code string, all taken from its arguments. One factory adds a flag so that closing also pops the
 * activity's back stack and opens the home screen; the other leaves the flag unset. A null title
 * or description hides its view. The code is upper-cased and drawn by AppUtils.showQrCode with
 * size argument 250.
 */
package com.pelvafen.app.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvafen.app.ui.ScreenNavigator;
import com.pelvafen.app.ui.dialog.BaseDialogFragment;
import com.pelvafen.app.utils.AppUtils;
import com.pelvafen.app.wahoos.R;

public class QRCodeDialog extends BaseDialogFragment {

	private static final String DESC = "DESC";
	private static final String TITLE = "TITLE";
	private static final String QRCODE = "QRCODE";
    private static final String CLOSE_TO_HOMEPAGE = "CLOSE_TO_HOMEPAGE";

	private ImageView user_bar_code;
	
	private String qrCode;
	private String title = null;
	private String desc = null;
	private View view;
	boolean isCloseToHomePage = false;
	
	private TextView titleView;
	private TextView descView;
	private Button close_btn; 
	
	/**
	 * This factory sets no CLOSE_TO_HOMEPAGE flag, so onCreateView reads the default false and the
	 * close button only dismisses.
	 */
	public static QRCodeDialog getInstance(final String title, final String desc, final String qrcode) {
		QRCodeDialog dialog = new QRCodeDialog();
		
		Bundle bundle = new Bundle();
		bundle.putString(TITLE, title);
		bundle.putString(DESC, desc);
		bundle.putString(QRCODE, qrcode);
		
		dialog.setArguments(bundle);
		
		return dialog;		
	}

	public static QRCodeDialog getInstance(final String title, final String desc, final String qrcode, boolean isCloseToHomePage) {
		QRCodeDialog dialog = new QRCodeDialog();

		Bundle bundle = new Bundle();
		bundle.putString(TITLE, title);
		bundle.putString(DESC, desc);
		bundle.putString(QRCODE, qrcode);
        bundle.putBoolean(CLOSE_TO_HOMEPAGE, isCloseToHomePage);

		dialog.setArguments(bundle);

		return dialog;
	}
      
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
                
        final Bundle localBundle = getArguments();
        
        if (localBundle != null) {        	
        	qrCode = localBundle.getString(QRCODE);
        	title = localBundle.getString(TITLE);
        	desc = localBundle.getString(DESC);
            // The default false applies when the key is missing, as with the three-argument
            // factory.
            isCloseToHomePage = localBundle.getBoolean(CLOSE_TO_HOMEPAGE, false);
        }
                
        view = inflater.inflate(R.layout.user_code_dialog, container, false);          

        titleView = (TextView)findById(view, R.id.title);
        descView = (TextView)findById(view, R.id.desc);
        

        user_bar_code = (ImageView)findById(view, R.id.user_bar_code);
        
        close_btn = (Button) findById(view, R.id.close_btn);
        close_btn.setOnClickListener(new OnClickListener(){

            @Override
            public void onClick(final View v) {
                // Order matters here: the dialog is dismissed first, then the back stack is
                // popped, then home is shown, all through the activity. getActivity() is read
                // after dismiss, while the fragment is still attached.
                if (isCloseToHomePage){
                    dismiss();
                    ScreenNavigator.popBackStackFromActivity(getActivity());
                    ScreenNavigator.showHome(getActivity());
                }else{
                    dismiss();
                }
            }
        });
        
        // Visibility is set in both branches, so the view state follows only the current title,
        // not the layout default.
        if (title == null) {
        	titleView.setVisibility(View.GONE);
        } else {
        	titleView.setText(title);
        	titleView.setVisibility(View.VISIBLE);
        }
        
        if (desc == null) {
        	descView.setVisibility(View.GONE);
        } else {
        	descView.setText(desc);
        	descView.setVisibility(View.VISIBLE);
        }
                
        // A null code leaves the image view untouched. Otherwise the code is upper-cased first, so
        // "abc" and "ABC" produce the same image.
        if (qrCode != null) {
        	AppUtils.showQrCode(getActivity(), qrCode.toUpperCase(), user_bar_code, 250);
        }
            
        return view;
    }
}
