/*
 * A fragment that lets the user enter a promo code. Submit runs the form validator, whose only
 * rule is a LengthRule with 3; if it passes, a GetClubTask starts with this fragment and the
 * entered text. The close button just closes the fragment. promoClub is filled by GetClubTask in
 * the background and read back in its onPostExecute to open the found club.
 */
package com.pelvafen.app.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.pelvafen.app.model.member.Club;
import com.pelvafen.app.utils.validator.FieldValidator;
import com.pelvafen.app.utils.validator.FormValidator;
import com.pelvafen.app.utils.validator.rules.LengthRule;
import com.pelvafen.app.wahoos.R;

public class PromoCodeDialog extends BaseFragment {
	
	FormValidator mForm; 
	 
	EditText promo_code;
	private Button submitCodeBtn;
	private Button closeBtn;
	
	/**
	 * GetClubTask writes this field in the same package; it stays null until a lookup runs.
	 */
	Club promoClub = null;
      
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
                
        final View view = inflater.inflate(R.layout.promo_code_dialog, container, false);
                
        promo_code = (EditText)findById(view, R.id.promo_code);
        submitCodeBtn = (Button) findById(view, R.id.submitCodeBtn);
        submitCodeBtn.setOnClickListener(new OnClickListener(){

            @Override
            public void onClick(final View v) {            	
            	if(mForm.validate()) {
    				// Each valid submit starts a new task; the progress dialog the task shows is
    				// its only feedback while it runs.
    				new GetClubTask(PromoCodeDialog.this, promo_code.getText().toString()).execute();
    			}
            }
        });
        
        closeBtn = (Button)findById(view, R.id.closeBtn);
        closeBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	closeFragment();
            }
        });	    

        mForm = new FormValidator(parentActivity);

		final FieldValidator promoCode = new FieldValidator(promo_code);
		promoCode.addRule(new LengthRule(parentActivity, 3));

        mForm.addRule(promoCode);
	    
        return view;
    }
}
