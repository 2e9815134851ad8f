package com.torrora.android.sdk.user.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.torrora.android.sdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.account.ui.TrashAccountConfirmFragment;

/** The delete-account screen as a game opens it: R, the resource apk and the androidx fragments together. */
@RunWith(RobolectricTestRunner.class)
public class TrashAccountActivityTest {

    @Test
    public void tipLeadsToConfirmWhoseDeleteWaitsForTheExactPhrase() {
        TrashAccountActivity activity = Robolectric.buildActivity(TrashAccountActivity.class).setup().get();
        Fragment tip = activity.getSupportFragmentManager().findFragmentById(R.id.qg_main_content);
        tip.requireView().findViewById(R.id.hw_btn_destroy_account_yes).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Fragment confirm = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof TrashAccountConfirmFragment) confirm = f;
        }
        assertTrue(tip.isHidden());
        View delete = confirm.requireView().findViewById(R.id.hw_btn_destroy_account_yes);
        EditText input = confirm.requireView().findViewById(R.id.et_input);
        assertFalse(delete.isEnabled());
        String phrase = activity.getString(R.string.hw_account_trash_content_confirm_input);
        input.setText(phrase + " ");
        assertFalse(delete.isEnabled());
        input.setText(phrase);
        assertTrue(delete.isEnabled());
    }
}
