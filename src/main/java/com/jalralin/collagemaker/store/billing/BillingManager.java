/*
 * Wraps a billing client so callers can query products, buy, consume and read purchases without
 * handling the connection themselves. Every request is a Runnable: when billingClient.a() returns
 * true it runs at once. Otherwise startConnection queues it in pendingRunnables and connects, and
 * a setup response of 0 drains the queue in order. The constructor connects immediately and by
 * default queries purchases once connected, reporting subscription and in-app results to the
 * PurchaseQueryListener. A failed connection started by a purchase shows a dialog whose confirm
 * button retries it, and destroy ends the connection and drops the listener.
 */
package com.jalralin.collagemaker.store.billing;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.android.billingclient.api.f;
import com.android.billingclient.api.h;
import com.android.billingclient.api.i;
import com.android.billingclient.api.j;
import com.android.billingclient.api.k;
import com.android.billingclient.api.l;
import com.jalralin.baseutils.utils.ClickGuard;
import com.jalralin.baseutils.utils.LogUtils;
import com.jalralin.collagemaker.R;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class BillingManager {
    private static final String TAG = "BillingManager";

    com.android.billingclient.api.b_2 billingClient;
    /**
     * Cached result of areSubscriptionsSupported. queryPurchases rechecks while it is false, so a
     * false from an early check is not final.
     */
    private boolean subscriptionsSupported = false;

    /**
     * Tokens already handed to consumePurchase. The set is created on first use and tokens are
     * never removed, so each token is consumed at most once per manager.
     */
    private Set<String> pendingConsumeTokens;

    // Runnables waiting for the billing client setup to finish.
    private final LinkedList<Runnable> pendingRunnables = new LinkedList<>();

    private int setupResponseCode = -1;

    /**
     * Receives purchase query results. It is null until setListener is called and again after
     * destroy, and while null, results are dropped.
     */
    private PurchaseQueryListener listener;

    public final void setListener(PurchaseQueryListener listener) {
        this.listener = listener;
    }

    public BillingManager(Context context, i listener) {
        this(context, listener, true);
    }

    /**
     * Passing false for queryAfterSetup skips the first purchase query. The setup task passes a
     * null activity and sku, so a failed initial connection shows no dialog.
     */
    public BillingManager(Context context, i listener, boolean queryAfterSetup) {
        LogUtils.log(TAG, "Creating Billing client.");
        billingClient = com.android.billingclient.api.b_2.a(context).a(listener).a();

        LogUtils.log(TAG, "Starting setup.");

        startConnection(new Runnable() {
            @Override
            public final void run() {
                LogUtils.log(TAG, "Setup successful. Querying inventory.");
                subscriptionsSupported = areSubscriptionsSupported();
                if (queryAfterSetup) {
                    queryPurchases();
                }
            }
        }, null, null);
    }

    /**
     * Runs the task now or after a new connection succeeds. If the connection fails, the task
     * stays queued and runs with the next successful one.
     */
    private void executeWhenReady(Runnable task) {
        if (billingClient.a()) {
            task.run();
        } else {
            // If billing service was disconnected, we try to reconnect 1 time
            startConnection(task, null, null);
        }
    }

    /**
     * Same as executeWhenReady, except the activity and sku go to startConnection so a failed
     * reconnect offers the retry dialog.
     */
    public final void launchPurchaseFlow(Activity activity, String sku, String skuType) {
        Runnable purchaseFlowRequest =
                new PurchaseFlowRunnable(this, sku, skuType, activity);
        if (billingClient.a()) {
            purchaseFlowRequest.run();
        } else {
            // If billing service was disconnected, we try to reconnect 1 time.
            startConnection(purchaseFlowRequest, activity, sku);
        }
    }

    /**
     * Builds the params from skuList and skuType and hands them with listener to billingClient;
     * nothing here inspects the results.
     */
    public final void querySkuDetails(
            final String skuType, final List<String> skuList, final l listener) {
        Runnable queryRequest = new Runnable() {
            @Override
            public final void run() {
                // Query the sku details async
                k params =
                        k.c().a(skuList).a(skuType).a();
                billingClient.a(
                        params,
                        listener);
            }
        };

        executeWhenReady(queryRequest);
    }

    /**
     * A duplicate token returns before scheduling, e.g. two calls with token "t1" issue one
     * consume request.
     */
    public final void consumePurchase(final String token, final f listener) {
        if (pendingConsumeTokens == null) {
            pendingConsumeTokens = new HashSet<>();
        } else if (pendingConsumeTokens.contains(token)) {
            LogUtils.log(TAG, "Token was already scheduled to be consumed - skipping...");
            return;
        }
        pendingConsumeTokens.add(token);

        executeWhenReady(new Runnable() {
            @Override
            public final void run() {
                billingClient.a(token, listener);
            }
        });
    }

    /**
     * Reports subscriptions first, then in-app purchases, each in its own onQueryComplete call
     * with the type string, the result's a() code and its b() list. The subs step is skipped when
     * unsupported, but the inapp step always runs.
     */
    public final void queryPurchases() {
        executeWhenReady(new Runnable() {
            @Override
            public final void run() {
                long time = System.currentTimeMillis();
                if (!subscriptionsSupported) {
                    subscriptionsSupported = areSubscriptionsSupported();
                }

                if (!subscriptionsSupported) {
                    LogUtils.log(TAG, "The subscriptions unsupported");
                } else {
                    h.a_2 result = billingClient.b("subs");
                    LogUtils.log(TAG,
                            "Querying subscriptions elapsed time: " + (System.currentTimeMillis() - time)
                                    + "ms");

                    LogUtils.log(TAG, "Querying subscriptions result code: " + result.a());

                    if (listener != null) {
                        listener.onQueryComplete("subs", result.a(), result.b());
                    }
                }

                // Uses a separate timer so the in-app elapsed time excludes the subscription
                // query.
                long time2 = System.currentTimeMillis();
                h.a_2 result = billingClient.b("inapp");
                LogUtils.log(TAG, "getInAppPurchases success, response code:" + result.a());
                LogUtils.log(TAG, "Querying inapp purchases elapsed time: "
                        + (System.currentTimeMillis() - time2) + "ms");
                if (listener != null) {
                    listener.onQueryComplete("inapp", result.a(), result.b());
                }

            }
        });
    }

    /**
     * Only response code 0 counts as supported; any other code is logged as an error and gives
     * false.
     */
    private boolean areSubscriptionsSupported() {
        final int responseCode = billingClient.a("subscriptions");
        if (responseCode != 0) {
            LogUtils.error(TAG, "areSubscriptionsSupported() got an error response: " + responseCode, null);
        }
        return responseCode == 0;
    }

    /**
     * The task is queued before connecting, so tasks added by several pending connections are all
     * drained by whichever setup succeeds first.
     */
    private void startConnection(final Runnable executeOnSuccess, final Activity activity, final String sku) {
        if (executeOnSuccess != null) {
            synchronized (pendingRunnables) {
                pendingRunnables.add(executeOnSuccess);
            }
        }

        billingClient.a(new com.android.billingclient.api.d() {
            @Override
            public final void a(int billingResponse) {
                LogUtils.log(TAG, "Setup finished. Response code: " + billingResponse);

                // Tasks run in queue order while the lock is held. A task that queues again on the
                // same thread is appended and drained in the same loop.
                if (billingResponse == 0) {
                    synchronized (pendingRunnables) {
                        while (!pendingRunnables.isEmpty()) {
                            final Runnable runnable = pendingRunnables.removeFirst();
                            runnable.run();
                        }
                    }
                } else {
                    // Queued tasks are kept for a later successful connection; the dialog appears
                    // only when both activity and sku were given.
                    showPurchaseFailedDialog(activity, sku);
                }

                setupResponseCode = billingResponse;
            }
        });
    }

    /**
     * Indexes purchases by j.a(). Guava's uniqueIndex throws IllegalArgumentException if two
     * entries share a key.
     */
    public static Map<String, j> buildSkuMap(List<j> purchases) {
        return com.google.common.collect.Maps.uniqueIndex(purchases, new com.google.common.base.Function<j, String>() {
            @Override
            public final String apply(j input) {
                return input.a();
            }
        });
    }

    /**
     * Returns silently without an activity or sku, which is the case for every call except the one
     * from launchPurchaseFlow. ClickGuard is asked with the same key and 500 as
     * showAlreadyPurchasedDialog, so the two dialogs are gated together. Any exception is printed
     * and swallowed.
     */
    public final void showPurchaseFailedDialog(final Activity activity, final String sku) {
        try {
            if (activity == null || sku == null) {
                return;
            }
            if (ClickGuard.isClickAllowed("sclick:show_dialog", 500)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle(R.string.purchase_failed_tile);
                builder.setMessage(R.string.purchase_failed);
                builder.setPositiveButton(R.string.confirm,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // Retry re-derives the type from the sku through ProductTypes; if
                                // reconnecting fails again, this dialog comes back.
                                launchPurchaseFlow(activity, sku, ProductTypes.getSkuType(sku));
                            }
                        });
                builder.setNegativeButton(R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                builder.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both buttons only close the dialog; any Throwable is printed and swallowed.
     */
    public final void showAlreadyPurchasedDialog(final Activity activity) {
        try {
            if (ClickGuard.isClickAllowed("sclick:show_dialog", 500)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle(R.string.message);
                builder.setMessage(R.string.have_purchased);
                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {

                    }
                });
                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {

                    }
                });
                builder.create();
                builder.show();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the listener first so queued queries report nothing afterwards. The client is ended
     * and dropped only when billingClient.a() returns true.
     */
    public final void destroy() {
        LogUtils.log(TAG, "Destroying the manager.");
        listener = null;
        if (billingClient != null && billingClient.a()) {
            billingClient.b();
            billingClient = null;
        }
    }

    /**
     * type is "subs" or "inapp" as sent by queryPurchases, matching the type PurchaseStateUpdater
     * expects.
     */
    public interface PurchaseQueryListener {
        void onQueryComplete(String type, int resultCode, List<h> purchases);
    }
}
