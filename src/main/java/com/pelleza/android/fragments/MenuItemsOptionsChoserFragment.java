/*
 * Shows the choices of one menu option as tappable rows with a tick and keeps their selected flags
 * in step with the taps. The factory stores the restaurant, section, item and option in the
 * arguments, while the selection callback goes into a static field. doFillOptions builds one row
 * per choice after the view exists and tags each row with its choice. onClick reads that tag,
 * applies exclusive or multi-select rules in selectItemChoice and reports the option's full choice
 * list to the callback; selection state lives on the choice objects themselves.
 */
package com.pelleza.android.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tenda.android.R;
import com.pelleza.android.fragments.base.BaseFragment;
import com.pelleza.android.fragments.base.ItemOptionChoserCallback;
import com.pelleza.android.model.MenuItem;
import com.pelleza.android.model.MenuOption;
import com.pelleza.android.model.MenuSection;
import com.pelleza.android.model.OptionChoices;
import com.pelleza.android.model.Restaurant;
import com.pelleza.android.widgets.MenuButtonsPanel;

public class MenuItemsOptionsChoserFragment extends BaseFragment implements View.OnClickListener {

    private static final String RESTO = "resto";

    private static final String MENU_SECTION = "menuSection";

    private static final String MENU_ITEM = "menuItem";

    private static final String MENU_ITEM_OPTION = "menuItemOption";

    /**
     * Static, so all instances share the callback passed to the most recent newInstance call.
     */
    private static ItemOptionChoserCallback callback;

    private String tag = getClass().getSimpleName();

    private MenuButtonsPanel vOptionsPanel;

    public static MenuItemsOptionsChoserFragment newInstance(int tab, Restaurant resto, MenuSection menuSection,
            MenuItem item, MenuOption option, ItemOptionChoserCallback cback) {
        Bundle args = new Bundle();
        args.putSerializable(RESTO, resto);
        args.putSerializable(MENU_SECTION, menuSection);
        args.putSerializable(MENU_ITEM, item);
        args.putSerializable(MENU_ITEM_OPTION, option);
        args.putInt("tab", tab);

        MenuItemsOptionsChoserFragment f = new MenuItemsOptionsChoserFragment();
        f.setArguments(args);

        callback = cback;

        return f;
    }

    /**
     * These getters read this fragment's own argument keys in place of the base-class versions.
     */
    @Override
    public Restaurant getRestaurant() {
        return (Restaurant) getArguments().get(RESTO);
    }

    @Override
    public MenuSection getMenuSection() {
        return (MenuSection) getArguments().get(MENU_SECTION);
    }

    @Override
    public MenuItem getMenuItem() {
        return (MenuItem) getArguments().get(MENU_ITEM);
    }

    public MenuOption getMenuItemOption() {
        return (MenuOption) getArguments().get(MENU_ITEM_OPTION);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fgmt_menu_item_option_choser, container, false);

        vOptionsPanel = (MenuButtonsPanel) v.findViewById(R.id.menuItemOptionsContainer);

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        doFillOptions();
    }

    private void doFillOptions() {

        LayoutInflater layoutInflater = getActivity().getLayoutInflater();

        MenuOption option = getMenuItemOption();

        // The first pass only checks whether any choice is already selected, so the default below
        // applies only when nothing is chosen.
        boolean isThereSelection = false;

        for (OptionChoices c : option.getChoices()) {
            if (c.isSelected()) {
                isThereSelection = true;
            }
        }

        Log.i(tag, "Item already selected " + isThereSelection);

        for (OptionChoices c : option.getChoices()) {

            View vChoice = layoutInflater.inflate(R.layout.lst_menu_option_item, null);

            TextView vChoiceTitle = (TextView) vChoice.findViewById(R.id.menu_item_name);

            if (c.getPrices() != null && c.getPrices().size() > 0) {
                // Only the first price is shown, formatted by formatPrice and prefixed with a
                // dollar sign.
                vChoiceTitle.setText(c.getName() + " ($" + formatPrice(c.getPrices().get(0).getPrice()) + ")");
            } else {
                vChoiceTitle.setText(c.getName());
            }

            // A choice named "-" becomes selected when nothing else is, e.g. choices "-" and
            // "Large" with none selected start on "-"; this changes the option model, not just the
            // view.
            if ("-".equals(c.getName())) {
                if (!isThereSelection) {
                    Log.v(tag, "Setting default item as selected");
                    c.setSelected(true);
                }
            }


            // The tag ties the row back to its choice, both for onClick and for findViewWithTag
            // during exclusive selection.
            vChoice.setTag(c);
            vChoice.setOnClickListener(this);

            ImageView vTickView = (ImageView) vChoice.findViewById(R.id.menu_item_arrow);

            // Only selected rows get their tick shown here; the others keep the layout's default
            // state.
            if (c.isSelected()) {
                vTickView.setVisibility(View.VISIBLE);
            }

            vOptionsPanel.addView(vChoice);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Option rows reach this case through their id; any other id goes to the base class.
            case R.id.resto_item:
                OptionChoices oc = (OptionChoices) v.getTag();
                selectItemChoice(oc, v);
                // The callback receives every choice of the option, not just the tapped one, so
                // the receiver sees the whole selection.
                if (callback != null)
                    callback.onItemOptionSelectionChanged(getMenuItemOption(), getMenuItemOption().getChoices());
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    private void selectItemChoice(OptionChoices oc, View v) {
        // Exclusive option: tapping the selected choice clears it and leaves none; tapping another
        // clears every row, then selects it, e.g. A selected and a tap on B leaves only B
        // selected.
        if (getMenuItemOption().isExclusive()) {
            if (oc.isSelected()) {
                deselectOptionChoice(oc, v);
            } else {

                int index = 0;

                for (OptionChoices o : getMenuItemOption().getChoices()) {

                    View view = vOptionsPanel.findViewWithTag(o);
                    deselectOptionChoice(o, view);
                    index++;
                }
                selectOptionChoice(oc, v);
            }
        } else {
            // A non-exclusive option simply toggles the tapped choice.
            if (oc.isSelected()) {
                deselectOptionChoice(oc, v);
            } else {
                selectOptionChoice(oc, v);
            }
        }
    }

    /**
     * The model flag and the tick change together, so the row always matches its choice.
     */
    private void selectOptionChoice(OptionChoices oc, View v) {
        oc.setSelected(true);
        v.findViewById(R.id.menu_item_arrow).setVisibility(View.VISIBLE);
    }

    private void deselectOptionChoice(OptionChoices oc, View v) {
        oc.setSelected(false);
        v.findViewById(R.id.menu_item_arrow).setVisibility(View.INVISIBLE);
    }

    @Override
    protected boolean hasActionBar() {
        return true;
    }

    @Override
    protected String getActionBarTitle() {
        return getMenuItem().getName();
    }
}
