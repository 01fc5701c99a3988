package com.pelleza.android.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.LayoutInflater;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pelleza.android.widgets.SectionListItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SectionListAdapterTest {

    @Test
    public void headerBeforeEachSectionAndItemIdsIndexTheWrappedList() {
        Application app = RuntimeEnvironment.getApplication();
        List<SectionListItem> items = new ArrayList<SectionListItem>();
        items.add(new SectionListItem("monday", "North site"));
        items.add(new SectionListItem("tuesday", "North site"));
        items.add(new SectionListItem("monday", "South site"));
        ArrayAdapter<SectionListItem> linked = new ArrayAdapter<SectionListItem>(app,
                android.R.layout.simple_list_item_1, items);
        SectionListAdapter adapter = new SectionListAdapter(LayoutInflater.from(app), linked);
        FrameLayout parent = new FrameLayout(app);

        // North header, monday, tuesday, South header, monday
        assertEquals(5, adapter.getCount());
        assertFalse(adapter.isEnabled(0));
        assertEquals("North site", ((TextView) adapter.getView(0, null, parent)).getText().toString());
        assertEquals("South site", ((TextView) adapter.getView(3, null, parent)).getText().toString());
        assertTrue(adapter.isEnabled(4));
        assertEquals(0, adapter.getItemId(1));
        assertEquals(1, adapter.getItemId(2));
        assertEquals(2, adapter.getItemId(4));
        assertSame(items.get(2), adapter.getItem(4));
        // Header ids never index the wrapped list.
        assertTrue(adapter.getItemId(0) >= items.size());
        assertTrue(adapter.getItemId(3) >= items.size());
        assertTrue(adapter.getItemId(0) != adapter.getItemId(3));

        // A change in the wrapped adapter shows through.
        linked.add(new SectionListItem("friday", "East site"));
        assertEquals(7, adapter.getCount());
        assertEquals(3, adapter.getItemId(6));
    }
}
