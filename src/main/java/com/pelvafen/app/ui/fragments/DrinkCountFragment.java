/*
 * Collects a quantity from 1 to 25 and an optional message for a drink, then passes them to the
 * drink preview screen. The drink and its target users come from the constructor or the saved
 * state. The Next button writes the chosen quantity and message into the Drink object before
 * calling ScreenNavigator.showDrinkPreview. The last selection and message stay in fields, so a
 * view rebuilt for the same fragment instance shows them again.
 */
package com.pelvafen.app.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.pelvafen.app.model.member.User;
import com.pelvafen.app.model.products.Drink;
import com.pelvafen.app.ui.ScreenNavigator;
import com.pelvafen.app.wahoos.R;

import java.util.ArrayList;
import java.util.List;

public class DrinkCountFragment extends BaseFragment {

    protected static final String DRINK_USER_KEY = "DRINK_USER_KEY";
    protected static final String TARGET_USER_KEY = "TARGET_USER_KEY";
    /**
     * Kept between view creations and filled only when Next is pressed.
     */
    String message = "";
    int selectedQuantityItem = 0;
    EditText messageView;
    Spinner quantityDropDown;
    private ArrayAdapter<String> quantityAdapter;
    private String[] quantityArray;

    Drink drink;
    List<User> targetUsers;

    public DrinkCountFragment() {

    }

    public DrinkCountFragment(Drink drink, List<User> targetUsers) {
        this.drink = drink;
        this.targetUsers = targetUsers;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (savedInstanceState != null) {
            drink = (Drink) savedInstanceState.getSerializable(DRINK_USER_KEY);
            targetUsers = (ArrayList<User>) savedInstanceState.getSerializable(TARGET_USER_KEY);
        }

        View view = inflater.inflate(R.layout.drink_count_message, container, false);
        initTopBarTitle(view, getStringFromActivityContext(R.string.buy_drink_label));

        quantityDropDown = (Spinner) findById(view, R.id.quantity_list);
        messageView = (EditText) findById(view, R.id.invite_msg);
        messageView.setText(message);

        // Position i holds the text of i + 1, so position 0 shows 1 and position 24 shows 25.
        quantityArray = new String[25];
        for (int i = 0; i < 25; i++) {
            quantityArray[i] = String.valueOf(i + 1);
        }

        quantityAdapter = new ArrayAdapter<String>(parentActivity, android.R.layout.simple_spinner_item, quantityArray);
        quantityAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        quantityDropDown.setAdapter(quantityAdapter);
        quantityDropDown.setSelection(selectedQuantityItem);

        initBackBtn(view);
        getNextBtnRight(view).setVisibility(View.VISIBLE);
        getNextBtnRight(view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden before moving on to the preview.
                hideKeyboard();
                selectedQuantityItem = quantityDropDown.getSelectedItemPosition();
                message = messageView.getText().toString();
                // The selected string is parsed back to a number: position 4 holds "5" and sets
                // the quantity to 5.
                drink.quantity = Integer.parseInt((String) quantityDropDown.getSelectedItem());
                drink.description = message;
                ScreenNavigator.showDrinkPreview(parentActivity, drink, targetUsers);
            }
        });

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putSerializable(DRINK_USER_KEY, drink);
        // The cast requires targetUsers to be an ArrayList, matching the type the restore side
        // reads back.
        savedInstanceState.putSerializable(TARGET_USER_KEY, (ArrayList<User>) targetUsers);
    }

    final void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) parentActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Both calls use the message field's window token.
        imm.hideSoftInputFromWindow(messageView.getWindowToken(), 0);
        imm.hideSoftInputFromInputMethod(messageView.getWindowToken(), 0);
    }
}
