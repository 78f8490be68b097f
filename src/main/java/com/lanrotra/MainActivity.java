/*
 * Builds the catalogue screen. onCreate wires the toolbar, opens the product database and attaches
 * a grid adapter. It then builds one tab per category from that database, and the tab group's
 * check listener reloads the grid with the checked category's products. This order matters:
 * checking the initial tab fires the listener, which needs both the adapter and the open database.
 * A cached welcome card is shown once per newly received card, and every resume recomputes the
 * toolbar's login or logout state from the stored user.
 */
package com.lanrotra;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanrotra.adapter.ProductsAdapter;
import com.lanrotra.database.DBManager;
import com.lanrotra.models.CSVModel;
import com.squareup.picasso.Picasso;

import java.io.File;

/**
 * Main screen: one tab per product category, the configured default category selected, and the
 * selected category's products in a grid that opens ProductDetailActivity.
 */
public class MainActivity extends BaseActivity implements ProductClickInterface, View.OnClickListener {

    RadioGroup rgCategories;

    RecyclerView recyclerProducts;

    ProductsAdapter productsAdapter;

    /**
     * Opened in onCreate and closed in onDestroy; every category and product query goes through
     * it.
     */
    DBManager dbManager;

    /**
     * Kept as a field so the close listener's lambda can dismiss it.
     */
    Dialog dialogWelcomeCard;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        initViews();

        dbManager = new DBManager(this);
        // Must be open before addCategoryTabs, whose query and initial check both read from it.
        dbManager.open();

        // Created before the tabs because checking the default tab immediately calls setData on
        // it.
        productsAdapter = new ProductsAdapter(this);
        productsAdapter.setProductClickInterface(this);
        // Three columns when Constants.checkIsTablet reports a tablet, two otherwise.
        recyclerProducts.setLayoutManager(new GridLayoutManager(this, Constants.checkIsTablet(this) ? 3 : 2));
        recyclerProducts.setAdapter(productsAdapter);

        addCategoryTabs();

        File welcomeCardFile = new File(getCacheDir(), "welcome_card_image.png");
        // The card shows only when a card image is cached and its received time is newer than the
        // last shown one. showWelcomeCardDialog then copies the received time over, so the next
        // launch compares equal and skips the card until a newer one arrives.
        if (welcomeCardFile.exists() && prefManager.getCurrentTimeWelcomeReceived() > prefManager.getPreviousTimeWelcomeShowed()) {
            showWelcomeCardDialog(welcomeCardFile);
        }
    }

    private void showWelcomeCardDialog(File imageFile) {
        dialogWelcomeCard = new Dialog(this);
        // A transparent window background leaves only the layout's own drawing visible around the
        // card.
        dialogWelcomeCard.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialogWelcomeCard.setContentView(R.layout.dialog_welcome_card);
        dialogWelcomeCard.setCanceledOnTouchOutside(true);
        ImageView img = dialogWelcomeCard.findViewById(R.id.img);
        // Picasso loads the file asynchronously, so the image may appear after the dialog opens.
        Picasso.get().load(imageFile).into(img);
        TextView txtClose = dialogWelcomeCard.findViewById(R.id.txtclose);
        txtClose.setOnClickListener(v -> dialogWelcomeCard.dismiss());

        dialogWelcomeCard.show();
        // Records this card as shown; without it the card would reopen on every launch.
        prefManager.setPreviousTimeWelcomeShowed(prefManager.getCurrentTimeWelcomeReceived());
    }

    private void initViews() {

        // These toolbar fields and prefManager are not declared here, so they come from
        // BaseActivity.
        toolbarTxtLogin = findViewById(R.id.txtLogin);
        toolbarTxtLogout = findViewById(R.id.txtLogout);
        toolbarTxtBack = findViewById(R.id.txtBack);
        toolbarImgSetting = findViewById(R.id.imgSetting);
        rgCategories = findViewById(R.id.rgCategories);
        recyclerProducts = findViewById(R.id.recyclerProducts);

        // The main screen has nothing to go back to, so the back control is hidden.
        toolbarTxtBack.setVisibility(View.GONE);
        toolbarTxtLogin.setOnClickListener(this);
        toolbarTxtLogout.setOnClickListener(this);
        toolbarImgSetting.setOnClickListener(this);
    }

    private void addCategoryTabs() {

        String defaultCategory = prefManager.getDefaultCategoryName();
        RadioButton selectedTab = null;

        for (CSVModel category : dbManager.getCategoryList()) {

            // Tabs start with no id; RadioGroup assigns a generated id when the view is added, and
            // the listener compares that id with checkedId.
            RadioButton tab = new RadioButton(this);
            tab.setText(category.category);
            // The tag keeps the category name that the listener passes to getProductslist.
            tab.setTag(category.category);
            tab.setButtonDrawable(null);
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(40, 0, 40, 0);
            rgCategories.addView(tab, new RadioGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));

            // The first tab is selected unless the configured default category is found.
            if (selectedTab == null || category.category.equals(defaultCategory)) {
                // Example: with categories Dolls then Animals and default Animals, Dolls is taken
                // first and Animals replaces it. If the default matches several tabs, the last of
                // them ends up selected.
                selectedTab = tab;
            }
        }

        // Registered before the initial setChecked, so that first check also colours the tabs and
        // fills the grid.
        rgCategories.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {

                // Every tab is restyled on each change, so only the checked one stays white with
                // red text.
                for (int i = 0; i < radioGroup.getChildCount(); i++) {
                    RadioButton tab = (RadioButton) radioGroup.getChildAt(i);
                    boolean isSelected = tab.getId() == checkedId;
                    tab.setTextColor(ContextCompat.getColor(getApplicationContext(), isSelected ? R.color.loginsignup_red_texcolor : R.color.login_signuptab_textcolor));
                    if (isSelected) {
                        tab.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
                        // Only the checked tab's products are loaded; the grid redraws them after
                        // notifyDataSetChanged.
                        productsAdapter.setData(dbManager.getProductslist(tab.getTag().toString()));
                        productsAdapter.notifyDataSetChanged();
                    } else {
                        tab.setBackgroundResource(R.drawable.gray_backgound_with_border);
                    }
                }
            }
        });

        // With no categories nothing is checked and the grid stays empty.
        if (selectedTab != null) {
            selectedTab.setChecked(true);
        }
    }

    private void refreshToolbar() {

        // Logged in means a stored user exists; the session id is not consulted.
        boolean isLoggedIn = prefManager.getUser() != null;
        toolbarTxtLogin.setVisibility(isLoggedIn ? View.GONE : View.VISIBLE);
        toolbarTxtLogout.setVisibility(isLoggedIn ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onResume() {

        super.onResume();
        // Runs on every return to this screen, so a login completed elsewhere shows Logout here.
        refreshToolbar();
    }

    @Override
    public void onProductClick(CSVModel parsedData) {

        // The whole product model travels as the extra named product.
        startActivity(new Intent(this, ProductDetailActivity.class).putExtra("product", parsedData));
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.txtLogin:
                startActivity(new Intent(this, LoginRegisterActivity.class));
                break;

            case R.id.txtLogout:
                // Clears both the user and the session id, then refreshes at once because onResume
                // will not run.
                prefManager.setUser(null);
                prefManager.saveSessionId("");
                refreshToolbar();
                break;

            case R.id.imgSetting:
                startActivity(new Intent(this, SettingsActivity.class));
                break;
        }
    }

    @Override
    protected void onDestroy() {

        // Closes the connection opened in onCreate before the activity is torn down.
        dbManager.close();
        super.onDestroy();
    }
}
