package com.pelvafen.app.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import com.pelvafen.app.model.member.User;
import com.pelvafen.app.model.products.Drink;
import com.pelvafen.app.ui.dialog.AlertWindowDialog;
import com.pelvafen.app.utils.AppUtils;
import com.pelvafen.app.wahoos.R;
import com.pelvafen.app.web.APIServicesHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * PaypalFragment allows user to start web processing of drink by
 * PayPal service. This fragment use internal WebView browser, and
 * works as plugin.
 */
public class PaypalFragment extends BaseFragment {

    /** key for current drink */
    protected static final String DRINK_USER_KEY  = "DRINK_USER_KEY";
    /** key for target user */
    protected static final String TARGET_USER_KEY = "TARGET_USER_KEY";
    /** key for web token */
    protected static final String WEB_TOKEN_KEY   = "WEB_TOKEN_KEY";
    /** web browser panel (UI) */
    private WebView webPage;
    /** close web panel button */
    private ImageView close;
    /** current Drink object */
    Drink drink;
    /** current target User*/
    List<User> targetUsers;
    /** web token for paypal service */
    String webToken = null;
    /** Paypal payer token last value */
    private String prevPayerToken = null;
    /** Paypal token key */
    protected static final String PP_TOKEN  = "token=";
    /** PayPal key for payer */
    protected static final String PAYER_ID  = "PayerID=";

    /**
     * An empty constructor is kept so the framework can recreate the fragment; after that, state
     * comes only from the saved bundle.
     */
    public PaypalFragment(){
        super();
    }

    /**
     * Constructor with drink and target user parameter.
     *
     * @param drink - current Drink object
     * @param targetUsers - target user(s)
     */
    public PaypalFragment(Drink drink, List<User> targetUsers){
        super();
        this.drink = drink;
        this.targetUsers = targetUsers;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      if(savedInstanceState != null) {
        drink         = (Drink) savedInstanceState.getSerializable(DRINK_USER_KEY);
        targetUsers   = (ArrayList) savedInstanceState.getSerializable(TARGET_USER_KEY);
        webToken      = savedInstanceState.getString(WEB_TOKEN_KEY);
      }
      View view = inflater.inflate(R.layout.webview_form, container, false);

      initTitlePanel(view, getStringFromActivityContext(R.string.check_out_label));

      close = findById(view, R.id.close);
      close.setOnClickListener(new CloseClickListener(PaypalFragment.this));
      webPage = findById(view, R.id.web_view);
      // JavaScript is enabled so the PayPal checkout pages can run.
      webPage.getSettings().setJavaScriptEnabled(true);
      webPage.requestFocus(View.FOCUS_DOWN);
      webPage.setOnTouchListener(new WebTouchListener(this));
    
      // Reset so the first PayerID redirect on this new view is always handled.
      prevPayerToken = null;
      PaypalWebViewClient webClient = new PaypalWebViewClient(this);

      webPage.setWebViewClient(webClient);

      return view;
    }


    @Override
    public void onResume() {
      super.onResume();
  
      AppUtils.setAdjustResize(parentActivity);
      // Without a token, one is fetched first and the page opens when the task finishes; an
      // existing token reopens the page directly.
      if(webToken == null) {
        new getCheckoutTokenTask(PaypalFragment.this).execute();
      }
      else {
        openPayPalWebFrame();
      }
    }

    @Override
    public void onPause() {
      super.onPause();

      // Restores the pan input mode that onResume replaced with resize for the web form.
      AppUtils.setAdjustPan((Activity) parentActivity);
    }

    /**
     * Process result after executing of transaction on
     * PayPal web site.
     *
     * @param url           - redirect url
     * @param isShowData    - true need to show loading active
     * @return true if result is paid, false will return
     */
    final boolean processTransactionResult(String url, boolean isShowData) {
        String temp;
        boolean isResultSuccess = false;
        
        // A successful return URL carries token=...&PayerID=...; for example,
        // "?token=EC1&PayerID=AB" gives the token "EC1" and the payer "AB".
        if(url.contains(PAYER_ID)) {
            int tk = url.indexOf(PP_TOKEN);
            int py = url.indexOf(PAYER_ID);
            
            // The end index py - 1 drops the '&' that separates the two parameters.
            temp = url.substring(tk + PP_TOKEN.length(), py - 1);
            String payerToken = temp;
            
            temp = url.substring(py + PAYER_ID.length(), url.length());
            String payerId = temp;
            
            // The same redirect can reach both onPageStarted and shouldOverrideUrlLoading;
            // comparing with prevPayerToken starts the details task only once per token.
            if(payerToken != null && payerId != null
                    && !payerToken.equalsIgnoreCase(prevPayerToken)) {
                prevPayerToken = payerToken;

                isResultSuccess = true;
                // The amount is price × quantity × number of users; for example, 5.0 × 2 × 3 =
                // 30.0.
                new GetTransactionDetailsTask(PaypalFragment.this, payerToken, payerId,
                        targetUsers, drink.price * drink.quantity * targetUsers.size(), isShowData)
                        .execute();
            }
        }
        else if(!url.contains(PAYER_ID)) {
             // A cancel or return page without a PayerID closes the checkout.
             if(url.contains("cancel.html") || url.contains("return.html")) {
                stepBackFragment();
             } 
        }
        
        return isResultSuccess;
    }
    
    @Override
    public void onSaveInstanceState(final Bundle outState) {
      super.onSaveInstanceState(outState);
  
      outState.putSerializable(DRINK_USER_KEY, drink);
      // Cast to ArrayList because the bundle needs a Serializable; onCreateView casts it back.
      outState.putSerializable(TARGET_USER_KEY, (ArrayList)targetUsers);
      outState.putString(WEB_TOKEN_KEY, webToken);
    }

    /**
     * Show modal alert web message.
     *
     * @param msg     - alert message
     * @param onSubmit - action on submit
     */
    private void showAlertDialog(String msg, Runnable onSubmit) {
        FragmentManager fragmentManager = parentActivity.getSupportFragmentManager();
        AlertWindowDialog dlg = new AlertWindowDialog();
        dlg.setMessage(msg);
        dlg.setOnSubmit(onSubmit);
        dlg.show(fragmentManager, "fragment_alert");
    }

    /**
     * Open PayPal service view (in this fragment)
     */
    final void openPayPalWebFrame() {
        /* fill paypal url with web token value */
        String url = getStringFromActivityContext(R.string.paypal_url).replace("#TokenValue#", webToken);
        webPage.loadUrl(APIServicesHelper.gateway(url));
    }
}
