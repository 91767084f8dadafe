/*
 * Saves the organization contact form: if the form validator passes, it copies the email, the
 * unformatted phone and the website into the fragment's organization, hands it to the listener and
 * closes the fragment.
 */
package com.pelvafen.app.ui.fragments;

import android.view.View;

import com.pelvafen.app.model.member.Organization;
import com.pelvafen.app.utils.AppUtils;

class SaveClickListener implements android.view.View.OnClickListener {
    
    SaveClickListener (OrganizationFragment organizationFragment) {
        fragment = organizationFragment;
    }

    final OrganizationFragment fragment;

    @Override
    public void onClick(View v) {
        if(!fragment.mForm.validate())
            return;

        // Without a listener, a valid click does nothing, and the fragment stays open.
        if (fragment.onOrganizationCreatedListener != null) {
            if (fragment.organization == null) {
                // A new Organization is made when none came from the arguments or the saved state.
                fragment.organization = new Organization();
            }

            fragment.organization.org_contact_email = fragment.club_email.getText().toString();
            fragment.organization.org_contact_phone = AppUtils.removePhoneFormatting(fragment.club_phone.getText().toString());
            fragment.organization.org_contact_website = fragment.club_site.getText().toString();

            fragment.onOrganizationCreatedListener.onOrganizationCreated(fragment.organization);
            fragment.closeFragment();
        }
    }

}
