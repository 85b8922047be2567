package com.welronix.bpo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.welronix.bpo.R;
import com.welronix.bpo.base.BlankActivity;
import com.welronix.bpo.ui.main.HomeFillingInfoFragment;
import com.welronix.bpo.ui.main.MainActivity;
import com.welronix.bpo.ui.main.MainScreens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The developer page of shortcuts: each row opens its screen. */
@RunWith(RobolectricTestRunner.class)
public class PageGuideActivityTest {

    private static View row(PageGuideActivity guide, String title) {
        ListView list = list(guide.getWindow().getDecorView());
        Adapter adapter = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            if (title.equals(((TextView) row).getText().toString())) {
                return row;
            }
        }
        throw new AssertionError("no row " + title);
    }

    private static ListView list(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView list = list(((ViewGroup) view).getChildAt(i));
                if (list != null) {
                    return list;
                }
            }
        }
        return null;
    }

    @Test
    public void theShortcutsOpenTheirScreens() {
        MainScreens.server();
        PageGuideActivity guide = Robolectric.buildActivity(PageGuideActivity.class).setup().get();
        MainScreens.idle();
        assertEquals(guide.getString(R.string.main_entrance), guide.getTitle().toString());

        row(guide, guide.getString(R.string.loans_title)).performClick();
        Intent blank = MainScreens.nextStarted(guide);
        assertEquals(BlankActivity.class.getName(), blank.getComponent().getClassName());
        assertEquals(R.layout.activity_loans, blank.getIntExtra("layoutId", 0));

        row(guide, "资料填写中").performClick();
        Intent main = MainScreens.nextStarted(guide);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(HomeFillingInfoFragment.class.getName(), main.getStringExtra("fragment_class_name"));
        assertTrue(guide.isFinishing());
    }
}
