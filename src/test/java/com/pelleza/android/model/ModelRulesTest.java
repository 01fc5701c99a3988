/*
 * Robolectric tests of the model rules: parsing a menu answer and pricing an item from its
 * selected choices, serializing the address, card and restaurant results together with their inner
 * updated parts, treating restaurants with the same id as one, and deciding when Filters count as
 * changed. Each test builds its own objects, so none depends on another test or on the order they
 * run in.
 */
package com.pelleza.android.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alteria.restapi.core.JacksonParser;
import com.pelleza.android.services.responses.AddAddressesResult;
import com.pelleza.android.services.responses.ApiResponse;
import com.pelleza.android.services.responses.GetAddressesResult;
import com.pelleza.android.services.responses.GetCreditCardsResult;
import com.pelleza.android.services.responses.GetRestaurantsResult;
import com.pelleza.android.services.responses.MenuResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ModelRulesTest {

    /**
     * One section with one item at a base price of 10.0 and two options: Size, with Small at 0 and
     * Large at 2, and Topping, with Cheese, whose price is 1 when choice 11 (Small) is selected
     * and 1.5 when choice 12 (Large) is.
     */
    private static final String MENU = "{\"id\":\"5\",\"name\":\"Lunch\",\"restaurant_id\":3,\"sections\":[{\"name\":\"Pizza\","
            + "\"items\":[{\"id\":\"70\",\"name\":\"Margherita\",\"price\":10.0,\"options\":["
            + "{\"id\":\"1\",\"name\":\"Size\",\"exclusive\":true,\"choices\":["
            + "{\"id\":\"11\",\"name\":\"Small\",\"prices\":[{\"price\":0}]},"
            + "{\"id\":\"12\",\"name\":\"Large\",\"prices\":[{\"price\":2}]}]},"
            + "{\"id\":\"2\",\"name\":\"Topping\",\"choices\":["
            + "{\"id\":\"21\",\"name\":\"Cheese\",\"prices\":[{\"price\":1,\"dependency_choice_id\":11},"
            + "{\"price\":1.5,\"dependency_choice_id\":12}]}]}]}]}]}";

    @Test
    public void aMenuAnswerParsesAndTheItemPriceFollowsItsChoicesAndTheirDependentPrices() throws Exception {
        MenuResult menu = new JacksonParser<MenuResult>(MenuResult.class, ApiResponse.class, null)
                .parse(new ByteArrayInputStream(MENU.getBytes("UTF-8")), Charset.forName("UTF-8"));
        MenuItem item = menu.getSections().get(0).getItems().get(0);
        OptionChoices small = item.getOptions().get(0).getChoices().get(0);
        OptionChoices large = item.getOptions().get(0).getChoices().get(1);
        OptionChoices cheese = item.getOptions().get(1).getChoices().get(0);
        // Nothing is selected yet, so only the base price of 10.0 counts.
        assertEquals(10.0, item.getCalculatedPrice(), 0.001);
        cheese.setSelected(true);
        assertEquals("no size chosen: the first price", 11.0, item.getCalculatedPrice(), 0.001);
        large.setSelected(true);
        // 10 base + 2 for Large + 1.5, the Cheese price that depends on choice 12.
        assertEquals(13.5, item.getCalculatedPrice(), 0.001);
        large.setSelected(false);
        small.setSelected(true);
        // Back to 10 + 0 + 1 once Small replaces Large.
        assertEquals(11.0, item.getCalculatedPrice(), 0.001);
        // Only the selected choices appear, Small then Cheese, joined by commas.
        assertEquals("11,21", item.getOptionChoicesIds());
    }

    @Test
    public void resultsWithTheirUpdatedPartSerialize() throws Exception {
        GetAddressesResult addresses = new GetAddressesResult();
        addresses.updated = addresses.new AddressUpdated();
        AddAddressesResult added = new AddAddressesResult();
        added.updated = added.new AddressUpdated();
        GetCreditCardsResult cards = new GetCreditCardsResult();
        cards.updated = cards.new CardsUpdated();
        GetRestaurantsResult restaurants = new GetRestaurantsResult();
        restaurants.updated = restaurants.new AddressUpdated();
        // writeObject throws NotSerializableException if a result or its inner updated object
        // cannot be serialized, and an inner object also carries its outer result; the test passes
        // when no write throws.
        for (Object result : new Object[] {addresses, added, cards, restaurants}) {
            new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(result);
        }
    }

    @Test
    public void twoCopiesOfARestaurantAreOneInASet() {
        Restaurant a = new Restaurant();
        Restaurant b = new Restaurant();
        a.id = 3;
        b.id = 3;
        // The set keeps one element only if two distinct objects with the same id are equal and
        // have equal hash codes.
        assertEquals(1, new HashSet<Restaurant>(Arrays.asList(a, b)).size());
    }

    @Test
    public void filtersChangeWhenAnyFilterLeavesItsDefault() {
        Filters filters = new Filters();
        assertFalse(filters.hasFilterChanged());
        filters.setDistanceFilter(DistanceFilter.options.any);
        // Setting distance to any, even with changed raised, still leaves the filters unchanged.
        filters.getDistanceFilterOptions().changed = true;
        assertFalse(filters.hasFilterChanged());
        filters.getDistanceFilterOptions().changed = false;
        filters.getDistanceFilterOptions().mRadius = 2;
        assertTrue("a take-out radius counts", filters.hasFilterChanged());
        // The radius goes back to 0 first so that open-now alone makes the next check true.
        filters.getDistanceFilterOptions().mRadius = 0;
        filters.setOpenNow(true);
        assertTrue(filters.hasFilterChanged());
    }
}
