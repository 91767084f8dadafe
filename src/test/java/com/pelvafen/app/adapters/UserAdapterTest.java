/*
 * Exercises UserAdapter's filter and its kept picks with a logged-in MainScreen as context. Filter
 * results arrive after the filter call returns, so every filter step waits on the adapter's count
 * before reading rows.
 */
package com.pelvafen.app.adapters;

import static org.junit.Assert.*;

import android.widget.CheckBox;
import android.widget.FrameLayout;

import com.pelvafen.app.model.member.User;
import com.pelvafen.app.testing.Flow;
import com.pelvafen.app.wahoos.MainScreen;
import com.pelvafen.app.wahoos.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class UserAdapterTest {

    /**
     * Builds a user with the given names and its id copied into service_id as text.
     */
    private static User user(int id, String first, String last) {
        User user = new User(id);
        user.first_name = first;
        user.last_name = last;
        user.service_id = String.valueOf(id);
        return user;
    }

    /** UserFilter narrows by name; a row's check (UserCheckListener) and the picks kept survive filtering. */
    @Test
    public void searchKeepsTheSelection() {
        MainScreen main = Flow.loggedIn();
        User ben = user(2, "Ben", "Friend"), carla = user(3, "Carla", "Facebook"), dora = user(4, "Dora", "Friendly");
        UserAdapter adapter = new UserAdapter(main, new ArrayList<>(Arrays.asList(dora, carla, ben)), Arrays.asList(carla));
        // The match ignores case, so "FRIEND" keeps the two users whose last names contain
        // "Friend" and drops the third. The expected order differs from the order given to the
        // adapter.
        adapter.getFilter().filter("FRIEND");
        Flow.waitFor(() -> adapter.getCount() == 2);
        assertEquals(Arrays.asList(ben, dora), Arrays.asList(adapter.getItem(0), adapter.getItem(1)));

        FrameLayout parent = new FrameLayout(main);
        ((CheckBox) adapter.getView(0, null, parent).findViewById(R.id.is_checked)).setChecked(true);
        CheckBox doraBox = adapter.getView(1, null, parent).findViewById(R.id.is_checked);
        assertFalse(doraBox.isChecked());

        // After narrowing to one row, that row's box comes back checked because the user was
        // passed in as already selected. The picks also still hold the user checked before.
        adapter.getFilter().filter("carla");
        Flow.waitFor(() -> adapter.getCount() == 1);
        assertTrue(((CheckBox) adapter.getView(0, null, parent).findViewById(R.id.is_checked)).isChecked());
        assertEquals(Arrays.asList(ben, carla), adapter.getSelectedUsers());
    }
}
