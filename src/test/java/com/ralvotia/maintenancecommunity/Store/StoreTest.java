/*
 * Exercises the store part of the app under Robolectric against the backend held by the test base.
 * It covers the store tab's categories, types, slider, recommended products and logos; search; the
 * product list by supplier, by keyword or in full, and its sorting; the product and supplier pages
 * with their offer and cart sheets; recycling of image rows; and behaviour on error statuses or on
 * a tab left early. StoreFragment keeps its lists in static fields, so each test clears them
 * first. Private helpers click views and read back started intents, shown dialogs, row texts,
 * colours and the backend's stored tables.
 */
package com.ralvotia.maintenancecommunity.Store;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.daimajia.slider.library.SliderLayout;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ralvotia.maintenancecommunity.Adapter.LogoAdapter;
import com.ralvotia.maintenancecommunity.Adapter.ProductAdapter;
import com.ralvotia.maintenancecommunity.Adapter.ProductSmallAdapter;
import com.ralvotia.maintenancecommunity.AppTestBase;
import com.ralvotia.maintenancecommunity.MainActivity;
import com.ralvotia.maintenancecommunity.Model.Product;
import com.ralvotia.maintenancecommunity.Model.Supplier;
import com.ralvotia.maintenancecommunity.Model.Transaction;
import com.ralvotia.maintenancecommunity.R;
import com.ralvotia.maintenancecommunity.User.Login.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StoreTest extends AppTestBase {

    @Before
    public void forgetStoreLists() {
        // The static lists survive from one test to the next, so nulling them makes each test's
        // store tab start without lists left by an earlier test.
        StoreFragment.categoryArrayList = null;
        StoreFragment.typeArrayList = null;
        StoreFragment.promotionArrayList = null;
        StoreFragment.productArrayList = null;
        StoreFragment.logoArrayList = null;
    }

    /** The store tab's categories and their types, slider, recommended products and logos. */
    @Test
    public void storeTabShowsCategoriesPromotionsProductsAndLogos() throws Exception {
        MainActivity main = start(MainActivity.class);
        main.findViewById(R.id.navigation_store).performClick();
        // Waits until the slider exists and all three lists have the seeded sizes: 3 categories, 3
        // recommended products and 6 supplier logos.
        waitFor(() -> main.findViewById(R.id.sliderLayout) != null && count(main, R.id.categoryRecyclerView) == 3
                && count(main, R.id.productRecyclerView) == 3 && count(main, R.id.logoMainRecyclerView) == 6);
        RecyclerView categories = main.findViewById(R.id.categoryRecyclerView);
        View types = main.findViewById(R.id.typeLayout);
        // The type panel stays hidden until a category is chosen.
        assertEquals(View.INVISIBLE, types.getVisibility());
        assertEquals(List.of("ประแจแหวน 12 มม.", "สว่านไฟฟ้า 500W", "จาระบีทนร้อน 0.5 กก."),
                texts(main.findViewById(R.id.productRecyclerView), R.id.productTextView));

        tap(categories, 1);
        // A chosen category is detected by its text colour: the chosen row turns colorPrimary and
        // the other rows don't.
        int primary = main.getResources().getColor(R.color.colorPrimary);
        waitFor(() -> color(categories, 1) == primary);
        assertTrue(color(categories, 0) != primary && color(categories, 2) != primary);
        assertEquals(View.VISIBLE, types.getVisibility());
        RecyclerView typeList = main.findViewById(R.id.typeRecyclerView);
        assertEquals(List.of("ตลับลูกปืน", "สายพาน"), texts(typeList, R.id.typeTextView));
        // The second type row opens the product list for that type. The list is titled with the
        // type's name and holds one product here.
        AllProductActivity byType = start(AllProductActivity.class, next(main, row(typeList, 1)));
        waitFor(() -> count(byType, R.id.allProductRecyclerView) == 1);
        assertEquals("สายพาน", ((TextView) byType.findViewById(R.id.titletextView)).getText().toString());

        // Clicking mainCategoryLayout returns the chosen row to its normal colour and hides the
        // types again.
        main.findViewById(R.id.mainCategoryLayout).performClick();
        waitFor(() -> color(categories, 1) != primary);
        assertEquals(View.INVISIBLE, types.getVisibility());

        // The sixth logo row, at position 5, opens supplier 6 in this seed.
        assertEquals("6", next(main, row(main.findViewById(R.id.logoMainRecyclerView), 5)).getStringExtra("supplierId"));
        SliderLayout slider = main.findViewById(R.id.sliderLayout);
        // Three indicator dots mean three slides were added. Which slide is current depends on the
        // slider's timing, so the expected name is looked up from whichever supplier id the slide
        // carries.
        waitFor(() -> slider.getPagerIndicator().getChildCount() == 3);
        Intent slide = next(main, slider.getCurrentSlider().getView());
        assertEquals(SupplierActivity.class.getName(), slide.getComponent().getClassName());
        assertEquals(Map.of("1", "สยามทูลส์", "3", "ออยล์พลัส", "4", "เซฟตี้เฟิร์ส").get(slide.getStringExtra("supplierId")),
                slide.getStringExtra("supplierName"));
    }

    /** Typing filters the category types; Done or the bar opens the product list with the keyword. */
    @Test
    public void searchFiltersTypesAndOpensTheProductList() throws Exception {
        SearchActivity search = start(SearchActivity.class);
        RecyclerView types = search.findViewById(R.id.categoryTypeRecyclerView);
        // Six is the full type list before any text is typed.
        waitFor(() -> count(types) == 6);
        EditText field = search.findViewById(R.id.searchEditText);
        View clear = search.findViewById(R.id.clearButton);
        // The search bar starts nothing while the field is empty.
        search.findViewById(R.id.searchLayout).performClick();
        assertNull(shadowOf(search).getNextStartedActivity());

        // Typing leaves one matching type and makes the clear button appear.
        field.setText("ตลับ");
        waitFor(() -> count(types) == 1);
        assertEquals(List.of("ตลับลูกปืน"), texts(types, R.id.typeTextView));
        assertEquals(View.VISIBLE, clear.getVisibility());
        // The Done action and a later click on the bar both start the product list with the typed
        // keyword.
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        Intent done = shadowOf(search).getNextStartedActivity();
        assertEquals("ตลับ", done.getStringExtra("keyword"));
        assertEquals("ตลับ", next(search, search.findViewById(R.id.searchLayout)).getStringExtra("keyword"));
        // The list started from that intent is titled with the keyword and shows the two matching
        // products.
        AllProductActivity list = start(AllProductActivity.class, done);
        waitFor(() -> count(list, R.id.allProductRecyclerView) == 2);
        assertEquals("ตลับ", ((TextView) list.findViewById(R.id.titletextView)).getText().toString());

        // Clearing restores all six types and hides the clear button again.
        clear.performClick();
        waitFor(() -> count(types) == 6);
        assertEquals(View.INVISIBLE, clear.getVisibility());
    }

    /** The product list by supplier (from the supplier page's card), by keyword or all, and an empty result's message. */
    @Test
    public void productListBySupplierKeywordOrAll() throws Exception {
        // With no extras, the list shows all six products under its all-products title.
        AllProductActivity all = start(AllProductActivity.class);
        waitFor(() -> count(all, R.id.allProductRecyclerView) == 6);
        assertEquals("สินค้าทั้งหมด", ((TextView) all.findViewById(R.id.titletextView)).getText().toString());
        SupplierActivity supplier = start(SupplierActivity.class, new Intent(context, SupplierActivity.class).putExtra("supplierId", "2"));
        waitFor(() -> text(supplier, R.id.supplierNameTextView).equals("ไทยแบริ่ง"));
        // The supplier card on supplier 2's page opens the list filtered to that supplier and
        // titled with its name.
        AllProductActivity bySupplier = start(AllProductActivity.class, next(supplier, supplier.findViewById(R.id.supplierLayout)));
        waitFor(() -> count(bySupplier, R.id.allProductRecyclerView) == 2);
        assertEquals("ไทยแบริ่ง", ((TextView) bySupplier.findViewById(R.id.titletextView)).getText().toString());
        assertEquals(List.of("สายพาน A-42", "ตลับลูกปืน 6204"), texts(bySupplier.findViewById(R.id.allProductRecyclerView), R.id.productTextView));
        // emptyTextView is GONE while there are rows and becomes VISIBLE for a keyword that
        // matches nothing.
        assertEquals(View.GONE, bySupplier.findViewById(R.id.emptyTextView).getVisibility());
        AllProductActivity none = start(AllProductActivity.class, new Intent(context, AllProductActivity.class).putExtra("keyword", "zzz"));
        waitFor(() -> none.findViewById(R.id.emptyTextView).getVisibility() == View.VISIBLE);
        assertEquals(0, count(none, R.id.allProductRecyclerView));
    }

    /** Latest, then price toggles ascending and descending; latest resets the toggle. */
    @Test
    public void sortTogglesLatestPriceUpPriceDown() throws Exception {
        AllProductActivity list = start(AllProductActivity.class);
        RecyclerView rows = list.findViewById(R.id.allProductRecyclerView);
        View price = list.findViewById(R.id.priceLayout), latest = list.findViewById(R.id.latestLayout);
        // These are the expected price columns joined with spaces: the order the backend lists
        // them in, then ascending, then descending. The one row without a numeric price sorts last
        // in both price directions.
        String newest = "฿ไม่ระบุ ฿180 ฿320 ฿1,890 ฿250 ฿120", up = "฿120 ฿180 ฿250 ฿320 ฿1,890 ฿ไม่ระบุ",
                down = "฿1,890 ฿320 ฿250 ฿180 ฿120 ฿ไม่ระบุ";
        waitFor(() -> prices(rows).equals(newest));
        // Each click is paired with the order it must produce. Price flips between ascending and
        // descending, latest restores the listed order, and the next price click starts at
        // ascending again.
        View[] clicks = {price, price, price, latest, price};
        String[] shown = {up, down, up, newest, up};
        for (int i = 0; i < clicks.length; i++) {
            clicks[i].performClick();
            String expected = shown[i];
            // The expected value is copied to a local so the lambda captures a final value for
            // this round.
            waitFor(() -> prices(rows).equals(expected));
        }
    }

    /** The product, its supplier card and the supplier's other products; ask a price, add to cart. */
    @Test
    public void productPageAsksAPriceAndAddsToTheCart() throws Exception {
        signIn("1");
        AllProductActivity list = start(AllProductActivity.class, new Intent(context, AllProductActivity.class).putExtra("supplierId", "1"));
        waitFor(() -> count(list, R.id.allProductRecyclerView) == 2);
        ProductActivity product = start(ProductActivity.class, next(list, row(list.findViewById(R.id.allProductRecyclerView), 0)));
        assertEquals("สว่านไฟฟ้า 500W", text(product, R.id.productNameTextView));
        // The price is shown with ฿ and grouping separators.
        assertEquals("฿1,890", text(product, R.id.productPriceTextView));
        assertEquals("(จำนวนคงเหลือ : 12)", text(product, R.id.productStockTextView));
        // The supplier card and the supplier's other products load after the page opens. That list
        // leaves out the product being shown, so supplier 1's two products yield one row while the
        // count shows 2.
        waitFor(() -> text(product, R.id.supplierNameTextView).equals("สยามทูลส์") && count(product, R.id.productRecyclerView) == 1);
        assertEquals("(089)-876-5432", text(product, R.id.supplierPhoneTextView));
        assertEquals("2", text(product, R.id.supplierProductCountTextView));
        assertEquals(List.of("ประแจแหวน 12 มม."), texts(product.findViewById(R.id.productRecyclerView), R.id.productTextView));
        assertEquals("1", next(product, product.findViewById(R.id.supplierLayout)).getStringExtra("supplierId"));

        // Two plus clicks from the starting quantity of 1 give 3, and that quantity is how the
        // request is found again below.
        Dialog sheet = sheet(product, R.id.offerLayout);
        sheet.findViewById(R.id.plusLayout).performClick();
        sheet.findViewById(R.id.plusLayout).performClick();
        sheet.findViewById(R.id.offerButton).performClick();
        // Sending closes the sheet and toasts before the backend has stored the request, so the
        // request is polled for.
        assertFalse(sheet.isShowing());
        assertEquals("ขอราคาเสร็จสิ้น", ShadowToast.getTextOfLatestToast());
        waitFor(() -> request("1", "3") != null);
        assertEquals("2", request("1", "3").getProduct().getProductId());
        assertEquals("waiting", request("1", "3").getTransactionStatus());

        // The cart sheet uses the same layout as the offer sheet; only the button text differs,
        // and its button adds to the cart.
        Dialog cart = sheet(product, R.id.addToCartLayout);
        assertEquals("เพิ่มไปยังรถเข็น", ((TextView) cart.findViewById(R.id.offerButton)).getText().toString());
        cart.findViewById(R.id.offerButton).performClick();
        waitFor(() -> stored("carts").size() == 1);
        JsonObject row = stored("carts").get(0).getAsJsonObject();
        // The cart row holds product 2, user 1 and quantity 1, the sheet's starting quantity with
        // no plus clicks.
        assertEquals("2 1 1", row.get("product_id").getAsString() + " " + row.get("user_id").getAsString() + " " + row.get("cart_request_number").getAsString());
    }

    /** The supplier's details and other products, and its sheet's price request for the product it was opened from. */
    @Test
    public void supplierPageShowsDetailsAndProductsAndAsksAPrice() throws Exception {
        signIn("1");
        AllProductActivity list = start(AllProductActivity.class, new Intent(context, AllProductActivity.class).putExtra("supplierId", "2"));
        waitFor(() -> count(list, R.id.allProductRecyclerView) == 2);
        // Row 1 of supplier 2's list is product 3, the product the supplier page's sheet later
        // offers.
        ProductActivity product = start(ProductActivity.class, next(list, row(list.findViewById(R.id.allProductRecyclerView), 1)));
        waitFor(() -> text(product, R.id.supplierNameTextView).equals("ไทยแบริ่ง"));
        // Opened from the product page's supplier card, the supplier page carries that product
        // along, which is why its sheet shows product 3.
        SupplierActivity supplier = start(SupplierActivity.class, next(product, product.findViewById(R.id.supplierLayout)));
        waitFor(() -> count(supplier, R.id.productRecyclerView) == 1);
        assertEquals("ไทยแบริ่ง", text(supplier, R.id.titletextView));
        assertEquals("info@thaibearing.example", text(supplier, R.id.supplierEmailTextView));
        assertEquals("(082)-333-4444", text(supplier, R.id.supplierPhoneTextView));
        assertEquals("2", text(supplier, R.id.supplierProductCountTextView));
        assertEquals(View.VISIBLE, supplier.findViewById(R.id.recommendTextView).getVisibility());
        RecyclerView products = supplier.findViewById(R.id.productRecyclerView);
        assertEquals(List.of("สายพาน A-42"), texts(products, R.id.productTextView));
        // The row for supplier 2's other product opens product 4.
        assertEquals("4", next(supplier, row(products, 0)).getStringExtra("productId"));

        Dialog sheet = sheet(supplier, R.id.offerLayout);
        View shown = sheet.getWindow().getDecorView();
        assertEquals("ตลับลูกปืน 6204 ฿120", text(shown, R.id.productNameTextView) + " " + text(shown, R.id.productPriceTextView));
        // One plus click gives quantity 2, the value request looks up.
        sheet.findViewById(R.id.plusLayout).performClick();
        sheet.findViewById(R.id.offerButton).performClick();
        waitFor(() -> request("1", "2") != null);
        Transaction asked = request("1", "2");
        assertEquals("2 3", asked.getSupplier().getSupplierId() + " " + asked.getProduct().getProductId());
    }

    /** Rules of the offer sheet on both pages: quantity not below 1, empty or 0 refused, login when signed out. */
    @Test
    public void offerSheetQuantityAndLoginRules() throws Exception {
        // The count of requests before the test, which must be unchanged at the end.
        int requests = stored("transactions").size();
        for (Class<? extends Activity> page : List.of(ProductActivity.class, SupplierActivity.class)) {
            Intent intent = new Intent(context, page).putExtra("supplierId", "2").putExtra("productId", "3");
            // Clearing preferences signs the user out, so both sheet buttons lead to LoginActivity
            // instead of the backend.
            prefs().edit().clear().commit();
            Activity signedOut = start(page, intent);
            for (int layout : new int[]{R.id.offerLayout, R.id.addToCartLayout}) {
                sheet(signedOut, layout).findViewById(R.id.offerButton).performClick();
                assertEquals(LoginActivity.class.getName(), shadowOf(signedOut).getNextStartedActivity().getComponent().getClassName());
            }
            signIn("1");
            Activity page1 = start(page, intent);
            for (int layout : new int[]{R.id.offerLayout, R.id.addToCartLayout}) {
                Dialog sheet = sheet(page1, layout);
                EditText quantity = sheet.findViewById(R.id.userEmailEditText);
                View minus = sheet.findViewById(R.id.minusLayout), plus = sheet.findViewById(R.id.plusLayout);
                // Minus at 1 stays at 1, and plus followed by two minuses also stops at 1.
                minus.performClick();
                assertEquals("1", quantity.getText().toString());
                plus.performClick();
                minus.performClick();
                minus.performClick();
                assertEquals("1", quantity.getText().toString());
                // For 0 and for empty text, minus leaves the value as typed, and the button only
                // toasts and keeps the sheet open.
                for (String refused : new String[]{"0", ""}) {
                    quantity.setText(refused);
                    minus.performClick();
                    assertEquals(refused, quantity.getText().toString());
                    ShadowToast.reset();
                    sheet.findViewById(R.id.offerButton).performClick();
                    assertEquals("กรุณาระบุจำนวนสินค้า", ShadowToast.getTextOfLatestToast());
                    assertTrue(sheet.isShowing());
                }
                // Plus on empty text changes nothing either.
                plus.performClick();
                assertEquals("", quantity.getText().toString());
                sheet.dismiss();
            }
            // While signed in, no sheet button started any activity.
            assertNull(shadowOf(page1).getNextStartedActivity());
        }
        // Lets any pending request land before the tables are compared: there must be no cart row
        // and no new transaction.
        settle();
        assertEquals(0, stored("carts").size());
        assertEquals(requests, stored("transactions").size());
    }

    /** The product and logo adapters: a row recycled for an item with no image keeps no picture of the one it showed before. */
    @Test
    public void recycledProductAndLogoRowsWithoutAnImageShowNoPicture() throws Exception {
        AllProductActivity screen = start(AllProductActivity.class);
        // Each item has an empty image field, which is the case under test, and Gson leaves the
        // other fields unset.
        ArrayList<Product> product = new ArrayList<>(List.of(new Gson().fromJson("{product_image:''}", Product.class)));
        ArrayList<Supplier> supplier = new ArrayList<>(List.of(new Gson().fromJson("{supplier_image:''}", Supplier.class)));
        // Each case pairs an adapter with the id of the image view its row uses.
        Object[][] cases = {{new ProductAdapter(screen, product), R.id.productImageView},
                {new ProductSmallAdapter(screen, product), R.id.productImageView}, {new LogoAdapter(screen, supplier), R.id.logoImageView}};
        for (Object[] c : cases) {
            // The adapter's class name labels a failing case.
            assertNull(c[0].getClass().getSimpleName(),
                    bindRecycled((RecyclerView.Adapter<?>) c[0], screen.findViewById(R.id.allProductRecyclerView), (int) c[1]).get(0).getDrawable());
        }
    }

    /** Loads that answer an error status leave the retry bar; its retry loads them all again, categories too, and hides it. */
    @Test
    public void storeTabRetriesLoadsThatAnsweredAnError() throws Exception {
        // The four scripts the store tab loads from.
        String[] scripts = {"get_category.php", "get_suppliers.php", "get_product_recommend.php", "get_promotion.php"};
        MainActivity main = start(MainActivity.class);
        // Errors are set only after the main screen has settled, so they hit the store tab's
        // loads.
        settle();
        for (String script : scripts) backend.fail(script, 500);
        main.findViewById(R.id.navigation_store).performClick();
        waitFor(() -> main.findViewById(R.id.internetLayout) != null && main.findViewById(R.id.internetLayout).getVisibility() == View.VISIBLE);
        // Status 0 lets the scripts answer normally again.
        for (String script : scripts) backend.fail(script, 0);
        // One retry click reloads all four scripts, categories included, and the bar goes away
        // once they succeed.
        main.findViewById(R.id.internetLayout).performClick();
        waitFor(() -> count(main, R.id.categoryRecyclerView) == 3 && count(main, R.id.productRecyclerView) == 3 && count(main, R.id.logoMainRecyclerView) == 6
                && main.findViewById(R.id.internetLayout).getVisibility() == View.GONE);
    }

    /** Answers that come after the user left the store tab build nothing on its gone views; the tab shows them when it comes back. */
    @Test
    public void storeTabLeftBeforeItsLoadsAnswer() throws Exception {
        MainActivity main = start(MainActivity.class);
        main.findViewById(R.id.navigation_store).performClick();
        // Runs the transaction now, so the store tab's views exist and their lists can be held.
        main.getSupportFragmentManager().executePendingTransactions();
        List<RecyclerView> gone = List.of(main.findViewById(R.id.categoryRecyclerView), main.findViewById(R.id.productRecyclerView),
                main.findViewById(R.id.logoMainRecyclerView));
        // The tab is left at once, before its loads answer, and the held lists, now detached, must
        // stay empty.
        main.findViewById(R.id.navigation_program).performClick();
        main.getSupportFragmentManager().executePendingTransactions();
        settle();
        for (RecyclerView list : gone) assertEquals(0, count(list));
        // On return, the tab is rebuilt and shows the full lists.
        main.findViewById(R.id.navigation_store).performClick();
        waitFor(() -> count(main, R.id.categoryRecyclerView) == 3 && count(main, R.id.productRecyclerView) == 3 && count(main, R.id.logoMainRecyclerView) == 6);
    }

    /** Search, product and supplier pages whose loads answer an error status keep what they show. */
    @Test
    public void storePagesKeepTheirScreenWhenLoadsAnswerAnError() throws Exception {
        // The product list, the type list and the keyword type search fail, while supplier lookup
        // still answers.
        for (String script : new String[]{"get_product.php", "get_category_type.php", "get_category_type_by_keyword.php"}) backend.fail(script, 500);
        Intent intent = new Intent().putExtra("supplierId", "2").putExtra("productId", "3");
        SupplierActivity supplier = start(SupplierActivity.class, new Intent(intent).setClass(context, SupplierActivity.class));
        waitFor(() -> text(supplier, R.id.supplierNameTextView).equals("ไทยแบริ่ง"));
        SearchActivity search = start(SearchActivity.class);
        ((EditText) search.findViewById(R.id.searchEditText)).setText("ตลับ");
        settle();
        // Supplier lookups fail only from here on, so the first supplier page has its name while
        // the later product and supplier pages get none.
        backend.fail("get_suppliers.php", 500);
        ProductActivity product = start(ProductActivity.class, new Intent(intent).setClass(context, ProductActivity.class));
        SupplierActivity none = start(SupplierActivity.class, new Intent(intent).setClass(context, SupplierActivity.class));
        settle();
        // The sum of three counts is 0 only if none of the failed lists showed a row.
        assertEquals(0, count(supplier, R.id.productRecyclerView) + count(search, R.id.categoryTypeRecyclerView) + count(product, R.id.productRecyclerView));
        assertEquals("", text(product, R.id.supplierNameTextView) + text(none, R.id.supplierNameTextView));
        // With no products loaded, the supplier page keeps its recommend heading hidden.
        assertEquals(View.INVISIBLE, supplier.findViewById(R.id.recommendTextView).getVisibility());
    }

    /**
     * Opens a sheet by clicking the given layout, asserts that the latest shown dialog is up, and
     * returns it.
     */
    private static Dialog sheet(Activity page, int layout) {
        page.findViewById(layout).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        return sheet;
    }

    /**
     * Clicks the view and returns the intent the activity then started, or null if it started
     * none.
     */
    private static Intent next(Activity from, View clicked) {
        clicked.performClick();
        return shadowOf(from).getNextStartedActivity();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int count(Activity activity, int id) {
        return count(activity.findViewById(id));
    }

    /**
     * The row must already be laid out: findViewHolderForAdapterPosition gives null otherwise, and
     * this call then throws.
     */
    private static View row(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The texts that each row of the list shows, bound by the list's own adapter. */
    @SuppressWarnings("unchecked")
    private static List<String> texts(RecyclerView list, int id) {
        // A fresh holder is created and bound for each item instead of reading laid-out rows, so
        // items off screen are included too. Every row uses view type 0.
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
            adapter.bindViewHolder(holder, i);
            texts.add(((TextView) holder.itemView.findViewById(id)).getText().toString());
        }
        return texts;
    }

    private static String prices(RecyclerView list) {
        // An empty list gives an empty string, so a wait can compare before any rows appear.
        return count(list) == 0 ? "" : String.join(" ", texts(list, R.id.priceTextView));
    }

    private static int color(RecyclerView list, int position) {
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        // Returns 0 while the row has no holder yet, so a wait for a given colour keeps polling.
        return holder == null ? 0 : ((TextView) holder.itemView.findViewById(R.id.categoryTextView)).getCurrentTextColor();
    }

    /** A tap on a row as the finger gives it: down and up on the list at the row's place. */
    private static void tap(RecyclerView list, int position) {
        View child = row(list, position);
        // Both events share one timestamp and hit a point 2 px inside the row's top-left corner,
        // in the list's coordinates.
        long now = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            list.dispatchTouchEvent(MotionEvent.obtain(now, now, action, child.getLeft() + 2, child.getTop() + 2, 0));
        }
    }

    /** The signed-in user's request of the given quantity, as the backend lists it. */
    private static Transaction request(String userId, String quantity) {
        // Checked exceptions from the API call become assertion errors, so the helper can run
        // inside a waitFor lambda.
        try {
            for (Transaction t : body(api().getTransactionByUserId(userId))) {
                // Requests are matched by their quantity string, and the first match is returned.
                if (quantity.equals(t.getTransactionRequestNumber())) return t;
            }
            return null;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** What the backend stand-in keeps in a table that no call lists (carts). */
    private JsonArray stored(String table) {
        try {
            // Reads the server's private db field, which holds every table in one JsonObject.
            Field db = BackendServer.class.getDeclaredField("db");
            db.setAccessible(true);
            // Holds the backend's monitor while copying, and deepCopy gives the caller a snapshot
            // that later requests won't change.
            synchronized (backend) {
                return ((JsonObject) db.get(backend)).getAsJsonArray(table).deepCopy();
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
