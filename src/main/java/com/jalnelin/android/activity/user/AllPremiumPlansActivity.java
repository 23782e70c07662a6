/*
 * Shows the subscription plans and runs Play Billing purchases for a monthly and a yearly
 * subscription. onStart builds a BillingClient, and once setup reports OK it queries both
 * subscription SKUs. The results go into the view model's map, which the price refreshers, the
 * subscribe methods and purchase logging all read. Purchases come back through onPurchasesUpdated,
 * where each is signature-checked, acknowledged and reported to purchaseSuccessHandler. For the
 * _productivitymentor project onStart does not open a billing connection, and a trial plan is
 * shown instead of prices. The loading container stays visible until the SKU query either returns
 * details or returns none.
 */
package com.jalnelin.android.activity.user;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProviders;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.jalnelin.android.MultiProjectUtils;
import com.jalnelin.android.R;
import com.jalnelin.android.activity.authorization.AuthorizationActivity;
import com.jalnelin.android.activity.util.SpannableUtils;
import com.jalnelin.android.activity.web.WebViewActivity;
import com.jalnelin.android.model.event.EventLogger;
import com.jalnelin.android.util.iab.Security;

import java.security.PublicKey;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AllPremiumPlansActivity extends AbstractPremiumActivity implements PurchasesUpdatedListener {
    private TextView yearPriceTextView;
    private View yearlyPromoPriceViewGroup;
    private TextView yearPromoPriceTextView;
    private TextView yearlyPricePerMonthTextView;
    private TextView yearlyPremiumDescriptionTextView;
    private TextView monthPriceTextView;
    private TextView perYearLabelTextView;
    private TextView yearSlashTextView;
    /**
     * Text size in pixels, captured in onCreate and restored when the yearly price has no
     * introductory offer after it has been shrunk.
     */
    private float defaultYearPriceTextSize;
    private LinearLayout threeMonthTrialPlan;

    /**
     * Replaced on every establishConnection call, then used for the SKU query, acknowledgements
     * and billing flows.
     */
    private BillingClient billingClient;
    /**
     * Assigned in onStart; its map holds SkuDetails keyed by SKU id and is shared by every price
     * and purchase method.
     */
    private AllPremiumPlansViewModel mViewModel;

    /**
     * Loading state: the loading container is swapped for either the purchase details or the
     * read-failure view.
     */
    private View premiumBillingNotSupported;
    private View premiumLoadingContainer;
    private View premiumPurchaseDetails;
    private View premiumDetailReadFailed;

    public void finishActivity(View view) {
        finish();
    }

    /**
     * The acknowledgement result is ignored, and the success handler runs without waiting for it.
     */
    private AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener = new AcknowledgePurchaseResponseListener() {
        @Override
        public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
        }
    };

    /**
     * Acts only on purchases in PURCHASED state whose signature verifies and that are not yet
     * acknowledged. Pending purchases, purchases that fail the check and already acknowledged ones
     * are skipped.
     */
    private void handlePurchase(Purchase purchase) {
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            if (verifyPurchases(purchase) && !purchase.isAcknowledged()) {
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();
                billingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);

                // Reported as soon as the acknowledge request is sent; for the yearly SKU the log
                // price is null.
                purchaseSuccessHandler(purchase.getSku(), parseSubscriptionPricesForLogs(purchase));
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_plans_premium);

        premiumBillingNotSupported = findViewById(R.id.premiumBillingNotSupported);
        premiumLoadingContainer = findViewById(R.id.premiumLoadingContainer);
        premiumPurchaseDetails = findViewById(R.id.premiumPurchaseDetails);
        premiumDetailReadFailed = findViewById(R.id.premiumDetailReadFailed);

        yearlyPromoPriceViewGroup = findViewById(R.id.promoYearlyPriceViewGroup);
        yearPriceTextView = findViewById(R.id.pricePerYear);
        yearPromoPriceTextView = findViewById(R.id.promoPricePerYear);
        yearlyPricePerMonthTextView = findViewById(R.id.yearlyPricePerMonth);
        yearlyPremiumDescriptionTextView = findViewById(R.id.yearlyPremiumDescriptionTextView);
        monthPriceTextView = findViewById(R.id.pricePerMonth);
        perYearLabelTextView = findViewById(R.id.perYearLabel);
        yearSlashTextView = findViewById(R.id.yearlyPriceSlashTextView);
        // Saved before any refresh can shrink the yearly price, so that refreshYearlyPrice can
        // restore it.
        defaultYearPriceTextSize = yearPriceTextView.getTextSize();

        threeMonthTrialPlan = findViewById(R.id.trial_for_productivitymentor_view);

        getEventLogger().logPurchaseScreenWasVisited(uuid);

        initClickableText();

        setStatusBarColor();

        // The project name decides the screen: the trial variant shows no prices, and onStart
        // skips billing for it as well.
        if(MultiProjectUtils.getProjectName(getApplicationContext()).equals("_productivitymentor")) {
            showPlansForProductivityMentor();
        }
    }

    private void setStatusBarColor() {
        // The status bar colour is set only from Android M up; older versions keep the theme's
        // colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = getWindow();
            int colorRes = R.color.lightGrayBackgroundColor;
            window.setStatusBarColor(ContextCompat.getColor(this, colorRes));
        }
    }

    private void goToPrivacyPolicy() {
        Intent openWebViewIntent = new Intent(this, WebViewActivity.class);
        // The link is passed under the URL extra key.
        openWebViewIntent.putExtra("URL", getResources().getString(R.string.hrPrivacyPolicyLink));
        startActivity(openWebViewIntent);
    }

    private void goToTermsOfService() {
        Intent openWebViewIntent = new Intent(this, WebViewActivity.class);
        openWebViewIntent.putExtra("URL", getResources().getString(R.string.hrTermsOfServiceLink));
        startActivity(openWebViewIntent);
    }

    private void initClickableText() {
        TextView allPlansDescription = findViewById(R.id.allPlansDescription);

        String text = getString(R.string.allPlansDescription);
        // clickableParts and clickSpans are parallel arrays: the span at index i is attached to
        // the text at index i.
        String clickableParts[] = new String[2];
        clickableParts[0] = getString(R.string.termsAndServiceClickablePart);
        clickableParts[1] = getString(R.string.privacyPolicyClickablePart);

        int textColor = allPlansDescription.getCurrentTextColor();
        ClickableSpan termsAndServicesClick = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                goToTermsOfService();
            }
        };

        ClickableSpan privacyPolicyClick = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                goToPrivacyPolicy();
            }
        };

        ClickableSpan clickSpans[] = new ClickableSpan[2];
        clickSpans[0] = termsAndServicesClick;
        clickSpans[1] = privacyPolicyClick;
        SpannableString spannableString = SpannableUtils.makeTextClickable(
                text, clickableParts, clickSpans, textColor);
        allPlansDescription.setText(spannableString);
        // LinkMovementMethod routes taps to the ClickableSpans; without it the links would not
        // respond.
        allPlansDescription.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Yearly purchases are logged with a null price; any other SKU is logged with a PriceForLogs
     * built from its cached SkuDetails.
     */
    private PriceForLogs parseSubscriptionPricesForLogs(Purchase purchase) {
        String sku = purchase.getSku();
        if (sku.equals(yearSubscriptionName)) {
            return null;
        } else {
            return new PriceForLogs(mViewModel.mSkuDetailsHashMap.get(purchase.getSku()));
        }
    }

    /**
     * Builds a fresh client with this activity as purchase listener and with pending purchases
     * enabled, then starts the connection. Only an OK setup triggers the SKU query; any other
     * result, or a disconnect, leaves the loading view as it is. The View argument is not read,
     * and onStart passes null.
     */
    public void establishConnection(View v) {
        billingClient = BillingClient.newBuilder(getApplicationContext())
                .enablePendingPurchases()
                .setListener(this)
                .build();

        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    queryForInAppProductDetails();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // An OK code with a null purchase list falls through to the error branch and is logged.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                && purchases != null) {
            for (Purchase purchase : purchases) {
                handlePurchase(purchase);
            }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            // a cancellation by the user is not logged as an error
        } else {
            EventLogger.logError(new RuntimeException(billingResult.getDebugMessage()));
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Each onStart opens a new connection, so returning to the activity repeats the SKU query.
        if(!MultiProjectUtils.getProjectName(getApplicationContext()).equals("_productivitymentor")) {
            establishConnection(null);
        }
        // ViewModelProviders returns the same instance across configuration changes, so the cached
        // SkuDetails survive rotation.
        mViewModel = ViewModelProviders.of(this).get(AllPremiumPlansViewModel.class);
    }

    /**
     * Queried as subscriptions, by the names this activity holds.
     */
    private void queryForInAppProductDetails() {
        // Both names go into a single SUBS query. The response decides the view only by whether
        // any details came back, not by the result code.
        List<String> skuList = new ArrayList<>();
        skuList.add(monthlySubscriptionName);
        skuList.add(yearSubscriptionName);
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType(BillingClient.SkuType.SUBS);
        billingClient.querySkuDetailsAsync(params.build(),
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult,
                                                     List<SkuDetails> skuDetailsList) {
                        if(skuDetailsList != null && skuDetailsList.size() > 0) {
                            for (SkuDetails skuDetail : skuDetailsList) {
                                String sku = skuDetail.getSku();
                                // Stored under the SKU id each detail reports, so later lookups by
                                // monthlySubscriptionName and yearSubscriptionName succeed only if
                                // the store returned that SKU.
                                mViewModel.mSkuDetailsHashMap.put(sku, skuDetail);
                            }
                            refreshMonthlyPrice();
                            refreshYearlyPrice();
                            // The purchase details become visible only after the map has been
                            // filled.
                            showPurchaseDetailsViews();
                        } else {
                            showGetPurchaseDetailsFailedView();
                        }
                    }
                });
    }

    private void showGetPurchaseDetailsFailedView() {
        // The failure view is shown only while isRunning() is true and both views exist.
        if (this.isRunning() && premiumLoadingContainer != null && premiumDetailReadFailed != null) {
            premiumLoadingContainer.setVisibility(View.INVISIBLE);
            premiumDetailReadFailed.setVisibility(View.VISIBLE);
        }
    }

    private void showPurchaseDetailsViews() {
        if (this.isRunning()) {
            premiumLoadingContainer.setVisibility(View.INVISIBLE);
            premiumPurchaseDetails.setVisibility(View.VISIBLE);
        }
    }

    public void selectFreeTrial(View v) {
        Intent registrationIntent = new Intent(this, AuthorizationActivity.class);
        // CLEAR_TOP finishes any activities above an existing AuthorizationActivity in the task
        // and brings that instance forward.
        registrationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(registrationIntent);
    }

    private void showPlansForProductivityMentor() {
        // No SKU query runs for this project, so the loading view is hidden at once.
        premiumLoadingContainer.setVisibility(View.INVISIBLE);
        premiumPurchaseDetails.setVisibility(View.VISIBLE);

        View yearly = findViewById(R.id.yearly_plan_layout);
        yearly.setVisibility(View.GONE);

        View monthly = findViewById(R.id.monthly_plan_layout);
        monthly.setVisibility(View.GONE);

        View onlyPlan = findViewById(R.id.monthly_plan_layout);
        onlyPlan.setVisibility(View.GONE);

        findViewById(R.id.allPlansDescription).setVisibility(View.GONE);
        threeMonthTrialPlan.setVisibility(View.VISIBLE);
    }

    private boolean verifyPurchases(Purchase purchase) {
        // The public key comes from a Base64 string resource, and the check tests the purchase's
        // original JSON against its signature.
        String base64Key = getResources().getString(R.string.appConsolePublicKey);
        PublicKey publicKey = Security.generatePublicKey(base64Key);
        return Security.verify(publicKey, purchase.getOriginalJson(), purchase.getSignature());
    }

    private void refreshMonthlyPrice() {
        if (monthPriceTextView != null) {
            // Skipped when the store did not return the monthly SKU, which leaves the text view's
            // existing text in place.
            if (mViewModel.mSkuDetailsHashMap.containsKey(monthlySubscriptionName)) {
                String price = mViewModel.mSkuDetailsHashMap.get(monthlySubscriptionName).getOriginalPrice();
                refreshPriceInfo(price, monthPriceTextView);
            }
        }
    }

    private void refreshYearlyPrice() {
        if (mViewModel.mSkuDetailsHashMap.containsKey(yearSubscriptionName)) {
            String pricePerMonth;
            // A non-empty introductory price marks a promotion.
            boolean hasIntroductoryPrice = !mViewModel.mSkuDetailsHashMap.get(yearSubscriptionName).getIntroductoryPrice().isEmpty();
            // With a promotion, the regular yearly price is struck through, shrunk and replaced as
            // the base for the per-month figure. The else branch undoes both view changes, because
            // the same views persist across refreshes.
            if (hasIntroductoryPrice) {
                yearlyPromoPriceViewGroup.setVisibility(View.VISIBLE);
                yearPriceTextView.setPaintFlags(yearPriceTextView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                // getTextSize returns pixels, so the size is applied in COMPLEX_UNIT_PX.
                yearPriceTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, perYearLabelTextView.getTextSize());
                // For example, an introductory price of $119.99 gives $10.00 per month.
                pricePerMonth = getDividedPrice(mViewModel.mSkuDetailsHashMap.get(yearSubscriptionName).getIntroductoryPrice(), 12);
            } else {
                yearlyPromoPriceViewGroup.setVisibility(View.GONE);
                yearPriceTextView.setPaintFlags(yearPriceTextView.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
                yearPriceTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultYearPriceTextSize);
                pricePerMonth = getDividedPrice(mViewModel.mSkuDetailsHashMap.get(yearSubscriptionName).getOriginalPrice(), 12);
            }

            refreshPriceInfo(pricePerMonth, yearlyPricePerMonthTextView);

            if (yearPromoPriceTextView != null) {
                String promoPrice = mViewModel.mSkuDetailsHashMap.get(yearSubscriptionName).getIntroductoryPrice();
                refreshPriceInfo(promoPrice, yearPromoPriceTextView);
            }
            if (yearPriceTextView != null) {
                String miniPrice = mViewModel.mSkuDetailsHashMap.get(yearSubscriptionName).getOriginalPrice();
                refreshPriceInfo(miniPrice, yearPriceTextView);
            }

            setYearlyPremiumDescriptionText(hasIntroductoryPrice);
        }
    }

    /**
     * With a promotion, the description is formatted with the introductory price first and the
     * regular price second.
     */
    private void setYearlyPremiumDescriptionText(boolean isDiscountPrice) {
        String yearlyPremiumDescription;
        if (isDiscountPrice) {
            String firstPrice = mViewModel.mSkuDetailsHashMap.get(yearSubscriptionName).getIntroductoryPrice();
            String secondPrice = mViewModel.mSkuDetailsHashMap.get(yearSubscriptionName).getOriginalPrice();
            yearlyPremiumDescription = getString(R.string.yearlyPromoSubscriptionDescription, firstPrice, secondPrice);
        } else {
            yearlyPremiumDescription = getString(R.string.yearlySubscriptionDescription);
        }
        yearlyPremiumDescriptionTextView.setText(yearlyPremiumDescription);
    }

    /**
     * Text changes only while isRunning() is true, so billing callbacks that arrive late leave the
     * views alone otherwise.
     */
    private void refreshPriceInfo(String price, @NonNull TextView priceTextView) {
        if (isRunning()) {
            priceTextView.setText(price);
        }
    }

    /**
     * Looks up the monthly SkuDetails that the SKU query stored and launches the purchase flow.
     */
    public void subscribeMonthly(View view) {
        getEventLogger().logPurchaseButtonWasClicked(uuid);

        startPurchasesRequest(mViewModel.mSkuDetailsHashMap.get(monthlySubscriptionName));
    }

    public void subscribeYearly(View view) {
        getEventLogger().logPurchaseButtonWasClicked(uuid);

        startPurchasesRequest(mViewModel.mSkuDetailsHashMap.get(yearSubscriptionName));
    }

    private void startPurchasesRequest(SkuDetails skuDetails) {
        BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                .setSkuDetails(skuDetails)
                .build();
        // Opens the Play purchase UI; the outcome arrives later in onPurchasesUpdated.
        billingClient.launchBillingFlow(this, flowParams);
    }

    /**
     * Splits a store price into currency prefix, digits and suffix, divides the number and
     * reformats it with two decimals. Digits build the number. A non-digit followed by a digit
     * becomes part of the prefix if no digit came before it, and otherwise becomes a separator
     * written as a dot. Any other non-digit, including the last character, goes to the prefix or
     * the suffix. For example, "1.199,99 €" yields 1.199.99 with suffix " €", which becomes
     * 1199.99; divided by 12 that gives "100.00 €". Input that cannot be parsed returns an empty
     * string.
     */
    private String getDividedPrice(String price, float divider) {
        String accountingValue = "";
        String currencyPrefix = "";
        String currencySuffix = "";
        Character delimiterCharacter = null;
        Character delimiterCharacter2 = null;
        for (int i = 0; i < price.length(); i++) {
            Character currentCharacter = price.charAt(i);
            Character nextCharacterOrNull = null;
            if (i + 1 < price.length()) {
                nextCharacterOrNull = price.charAt(i + 1);
            }
            try {
                Integer.parseInt(currentCharacter.toString());
                accountingValue += currentCharacter;
            } catch (NumberFormatException e) {
                if (nextCharacterOrNull != null) {
                    try {
                        Integer.parseInt(nextCharacterOrNull.toString());
                        if (accountingValue.isEmpty()) {
                            currencyPrefix += currentCharacter;
                        } else {
                            accountingValue += ".";
                            if (delimiterCharacter == null) {
                                delimiterCharacter = currentCharacter;
                            } else {
                                delimiterCharacter2 = currentCharacter;
                            }
                        }
                    } catch (NumberFormatException eInner) {
                        if (!accountingValue.isEmpty()) {
                            currencySuffix += currentCharacter;
                        } else {
                            currencyPrefix += currentCharacter;
                        }
                    }
                } else {
                    currencySuffix += currentCharacter;
                }
            }
        }
        // Rebuilds the number from the dotted groups. Groups are joined without separators, and
        // the last group gets a dot when the two separator characters differ. In $119.99 the
        // second separator is null, so the result is 119.99.
        if (delimiterCharacter != null) {
            String updatedSlipPriceString = "";
            String mappedArray[] = accountingValue.split("\\.");
            for (int j = 0; j < mappedArray.length; j++) {
                String replacedItem = mappedArray[j];
                if (delimiterCharacter != delimiterCharacter2 && j == mappedArray.length - 1) {
                    updatedSlipPriceString += "." + replacedItem;
                } else {
                    updatedSlipPriceString += replacedItem;
                }
            }
            accountingValue = updatedSlipPriceString;
        }
        try {
            Float priceValue = Float.valueOf(accountingValue);
            priceValue = priceValue / divider;
            // The default locale decides the decimal mark of the output, so the result may use a
            // comma.
            return currencyPrefix + String.format(Locale.getDefault(), "%.2f", priceValue) + currencySuffix;
        } catch (NumberFormatException e) {
            return "";
        }
    }
}
