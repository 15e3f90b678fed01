/*
 * Shows a small floating pill over the activity that sums up the shared sync state, and on tap
 * covers the screen with a panel of sync, conflict, shop and account details. refreshPill reads
 * SyncManager.state, picks the pill's text and colour, and rebuilds the open panel through
 * renderSyncPanel only when that state differs from lastState. showOverlay and hideOverlay add and
 * remove the full-screen overlay on rootLayout, and overlay is non-null exactly while it is
 * attached. The pill's side comes from the "pill_right" preference and is applied by
 * updatePillPosition.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import ir.obrario.panel.MainActivity;
import ir.obrario.panel.R;
import ir.obrario.panel.offline.FsDb;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** Floating sync status pill that opens a panel with sync, shop and account details. */
public final class SyncStatusPill {
    /**
     * Hosts the views and supplies strings and the preferences file; every view built here uses it
     * as its context.
     */
    public final MainActivity activity;
    public final FrameLayout rootLayout;
    /**
     * Screen density cached once so dp() does not query resources on every call.
     */
    public final float density;
    public final SharedPreferences prefs;
    public final TextView pillView;
    /**
     * The attached full-screen panel, or null when none is shown; showOverlay and hideOverlay rely
     * on this null check to avoid adding it twice or removing it when absent.
     */
    public FrameLayout overlay;
    /**
     * While true, refreshPill hides the pill but still re-renders an attached panel when the state
     * changes.
     */
    public boolean panelOpen;
    /**
     * Once true, refreshPill keeps the pill hidden whatever the sync state.
     */
    public boolean pillDismissed;
    /**
     * Last state drawn, compared with equals so the panel is rebuilt only when something actually
     * changed.
     */
    public SyncStatus lastState;

    public static final int colorOk = Color.parseColor("#13A57A");
    public static final int colorWarn = Color.parseColor("#D98A00");
    public static final int colorWarnDark = Color.parseColor("#A86A00");
    public static final int colorError = Color.parseColor("#D23B3B");
    public static final int colorInfo = Color.parseColor("#3D6FE0");
    public static final int colorAccent = Color.parseColor("#6D4AFF");
    public static final int colorText = Color.parseColor("#1E1B26");
    public static final int colorTextSecondary = Color.parseColor("#55525E");
    public static final int colorTextHint = Color.parseColor("#8A8794");
    public static final int colorSurface = Color.parseColor("#F3F2F7");
    public static final int colorBorder = Color.parseColor("#DDDBE5");

    public SyncStatusPill(MainActivity activity, FrameLayout rootLayout) {
        this.activity = activity;
        this.rootLayout = rootLayout;
        this.density = activity.getResources().getDisplayMetrics().density;
        this.prefs = activity.getSharedPreferences("app", Context.MODE_PRIVATE);
        TextView pill = new TextView(activity);
        pill.setTextSize(12.0f);
        pill.setTypeface(pill.getTypeface(), Typeface.BOLD);
        pill.setTextColor(Color.WHITE);
        pill.setPadding(dp(10), dp(4), dp(10), dp(4));
        pill.setGravity(Gravity.CENTER);
        pill.setAlpha(0.92f);
        pill.setElevation(dp(4));
        // Starts hidden; only refreshPill makes it visible once an account mobile is known.
        pill.setVisibility(View.GONE);
        pill.setOnClickListener(new ToggleClickListener(this, (byte) 0));
        pill.setOnLongClickListener(new OverlayLongClickListener(this));
        this.pillView = pill;
        // The pill must be attached before updatePillPosition, which casts getLayoutParams() to
        // FrameLayout.LayoutParams and would fail on null layout params.
        rootLayout.addView(pillView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        updatePillPosition();
    }

    /**
     * Converts dp to pixels and truncates toward zero, so with density 2.75, dp(10) gives 27.5 and
     * then 27.
     */
    public final int dp(int value) {
        return (int) (value * density);
    }

    public final GradientDrawable makeRoundedBackground(int color, int radiusDp) {
        GradientDrawable background = new GradientDrawable();
        background.setColor(color);
        background.setCornerRadius(dp(radiusDp));
        return background;
    }

    /**
     * Builds a text row with 3dp vertical padding and 1.25 line spacing; bold only changes the
     * typeface style.
     */
    public final TextView makeLabel(String text, float size, boolean bold, int color) {
        TextView label = new TextView(activity);
        label.setText(text);
        label.setTextSize(size);
        label.setTextColor(color);
        if (bold) {
            label.setTypeface(label.getTypeface(), Typeface.BOLD);
        }
        label.setPadding(0, dp(3), 0, dp(3));
        label.setLineSpacing(0, 1.25f);
        return label;
    }

    /**
     * A primary button gets an accent fill through makeRoundedBackground, and a secondary one a
     * white fill with a 1dp border; both have 12dp corners, full width and a 10dp top gap.
     */
    public final TextView makeButton(String text, boolean primary, ClickAction onClick) {
        TextView button = new TextView(activity);
        button.setText(text);
        button.setTextSize(14);
        button.setGravity(Gravity.CENTER);
        button.setTypeface(button.getTypeface(), Typeface.BOLD);
        button.setTextColor(primary ? Color.WHITE : colorText);
        GradientDrawable background = primary
                ? makeRoundedBackground(colorAccent, 12)
                : new GradientDrawable();
        if (!primary) {
            background.setColor(Color.WHITE);
            background.setCornerRadius(dp(12));
            background.setStroke(dp(1), colorBorder);
        }
        button.setBackground(background);
        button.setPadding(dp(12), dp(11), dp(12), dp(11));
        button.setOnClickListener(new ClickDispatcher(onClick, (byte) 2));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.topMargin = dp(10);
        button.setLayoutParams(params);
        return button;
    }

    /**
     * Builds a single-line tappable row that cuts long text with an ellipsis at the end, so long
     * names never wrap.
     */
    public final TextView makeListItem(String text, ClickAction onClick) {
        TextView item = new TextView(activity);
        item.setText(text);
        item.setTextSize(14);
        item.setTextColor(colorText);
        item.setMaxLines(1);
        item.setEllipsize(TextUtils.TruncateAt.END);
        item.setBackground(makeRoundedBackground(colorSurface, 11));
        item.setPadding(dp(12), dp(10), dp(12), dp(10));
        item.setOnClickListener(new ClickDispatcher(onClick, (byte) 1));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.topMargin = dp(6);
        item.setLayoutParams(params);
        return item;
    }

    /**
     * Rebuilds the whole panel content from the current SyncStatus and the stored accounts; it is
     * called on first show and again on each state change, so it clears the panel first to avoid
     * stacking copies.
     */
    public final void renderSyncPanel(FrameLayout panel) {
        PanelSession store = PanelSession.ACCOUNTS;
        panel.removeAllViews();
        SyncStatus status = SyncManager.state;
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackground(makeRoundedBackground(Color.WHITE, 18));
        content.setPadding(dp(18), dp(16), dp(18), dp(16));
        // Making the card clickable lets it consume taps, so they do not fall through to the
        // overlay's own click listener.
        content.setClickable(true);
        ScrollView scroll = new ScrollView(activity);
        scroll.addView(content);
        // The card is the screen width less 24dp, capped at 480dp; for example 1080px at density 3
        // gives min(1008, 1440) = 1008px.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                Math.min(activity.getResources().getDisplayMetrics().widthPixels - dp(24), dp(480)),
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        panel.addView(scroll, params);

        content.addView(makeLabel(activity.getString(R.string.sync_title), 18, true, colorText));
        // The subtitle follows a fixed priority: login needed, then offline, then syncing, then
        // all clear when nothing is pending or conflicting; any other mix gives an empty string,
        // which the next check skips.
        String subtitle = status.authNeeded
                ? activity.getString(R.string.sync_login)
                : status.offline
                        ? activity.getString(R.string.sync_offline)
                        : status.syncing
                                ? activity.getString(R.string.sync_running)
                                : status.pending == 0 && status.conflicts == 0 ? activity.getString(R.string.sync_ok) : "";
        if (subtitle.length() > 0) {
            int subColor = (status.offline || status.authNeeded) ? colorWarnDark : colorTextSecondary;
            content.addView(makeLabel(subtitle, 14, false, subColor));
        }
        if (status.pending > 0) {
            content.addView(makeLabel(activity.getString(R.string.sync_pending, status.pending), 14, true, colorWarnDark));
        }
        final String lastText;
        if (status.lastOkAt == 0L) {
            lastText = activity.getString(R.string.sync_never);
        } else {
            // Whole minutes since the last good sync, truncated; 90 seconds gives 1. A negative
            // gap from a clock set back also falls under 1 and shows as just now.
            int minutes = (int) ((System.currentTimeMillis() - status.lastOkAt) / 60000L);
            String ago = minutes < 1
                    ? activity.getString(R.string.just_now)
                    : activity.getString(R.string.min_ago, minutes);
            lastText = activity.getString(R.string.sync_last, ago);
        }
        content.addView(makeLabel(lastText, 12.5f, false, colorTextHint));
        if (status.pulledProducts > 0) {
            content.addView(makeLabel(activity.getString(R.string.sync_products, status.pulledProducts), 12.5f, false, colorTextHint));
        }
        // The conflict list needs an account mobile because the outbox database is opened per
        // mobile.
        if (status.conflicts > 0 && status.mobile.length() > 0) {
            content.addView(makeLabel(activity.getString(R.string.sync_conflicts, status.conflicts), 14, true, colorError));
            FsDb db = PanelSession.DATABASES.getSiteDatabase(activity, status.mobile);
            List entries = (List) DbUtils.performTransaction(db.outboxDao().database, true, false, new OutboxFunction((byte) 8));
            // Only the first eight conflicting entries are listed.
            Iterable visible;
            // Copies only the first eight entries when there are more; shorter lists are shown in
            // full.
            if (8 < entries.size()) {
                ArrayList firstEntries = new ArrayList<>(8);
                Iterator iterator = entries.iterator();
                int taken = 0;
                while (iterator.hasNext()) {
                    firstEntries.add(iterator.next());
                    if (++taken == 8) {
                        break;
                    }
                }
                int size = firstEntries.size();
                visible = size != 0 ? size != 1 ? firstEntries : ReportHelpers.singletonListOf(firstEntries.get(0)) : EmptyLists.INSTANCE;
            } else {
                visible = CollectionUtilsKt.toList(entries);
            }
            for (Object entry : visible) {
                OutboxRow row = (OutboxRow) entry;
                final String kind;
                // Unknown kinds fall to the default and show the shift-close label.
                switch (row.kind) {
                    case "sale":
                        kind = activity.getString(R.string.kind_sale);
                        break;
                    case "shift_open":
                        kind = activity.getString(R.string.kind_shift_open);
                        break;
                    case "cash":
                        kind = activity.getString(R.string.kind_cash);
                        break;
                    case "cash_undo":
                        kind = activity.getString(R.string.kind_cash_undo);
                        break;
                    case "http":
                        kind = activity.getString(R.string.kind_http);
                        break;
                    default:
                        kind = activity.getString(R.string.kind_shift_close);
                }
                // Each row reads "• kind", then the label when non-empty, then ": error" when the
                // error is non-empty.
                String display = "\u2022 " + kind
                        + (row.localNumber.length() > 0 ? " " + row.localNumber : "")
                        + (row.message.length() > 0 ? ": " + row.message : "");
                content.addView(makeLabel(display, 12.5f, false, colorTextSecondary));
            }
            content.addView(makeButton(activity.getString(R.string.sync_seen), false,
                    new SyncActionListener(this, status, (byte) 2)));
        }
        content.addView(makeButton(activity.getString(R.string.sync_now), true,
                new PanelButtonListener(this, (byte) 0)));

        // The active account is read from the "fs_accounts" preferences; a missing key yields "",
        // which matches no account, so no shop section is drawn.
        String currentMobile = activity.getApplicationContext()
                .getSharedPreferences("fs_accounts", Context.MODE_PRIVATE).getString("active", "");
        if (currentMobile == null) {
            currentMobile = "";
        }
        List accountList = store.loadAccounts(activity);
        Account currentAccount = null;
        for (Object entry : accountList) {
            if (((Account) entry).mobile.equals(currentMobile)) {
                currentAccount = (Account) entry;
                break;
            }
        }
        // Shops are listed only when the active account has more than one.
        if (currentAccount != null && currentAccount.shops.size() > 1) {
            content.addView(makeLabel(activity.getString(R.string.shops), 15, true, colorText));
            // The heading just added is the last child, so its padding is set afterwards to give
            // the section extra space above.
            TextView shopHeading = (TextView) content.getChildAt(content.getChildCount() - 1);
            shopHeading.setPadding(0, dp(14), 0, dp(4));
            for (Object entry : currentAccount.shops) {
                KeyValue shop = (KeyValue) entry;
                String shopName = (String) shop.second;
                String displayName = shopName.length() == 0
                        ? StringUtils.takeLast(6, (String) shop.first)
                        : shopName;
                // The shop whose id matches the account's activeShop gets a dot after its name.
                String suffix = Checks.areEqual((String) shop.first, currentAccount.activeShop) ? "  \u25cf" : "";
                content.addView(makeListItem(displayName + suffix,
                        new SyncActionListener(this, (String) shop.first, (byte) 3)));
            }
        }

        List accounts = store.loadAccounts(activity);
        content.addView(makeLabel(activity.getString(R.string.accounts), 15, true, colorText));
        TextView accountHeading = (TextView) content.getChildAt(content.getChildCount() - 1);
        accountHeading.setPadding(0, dp(14), 0, dp(4));
        for (Object entry : accounts) {
            Account account = (Account) entry;
            // An account without a name shows its mobile instead, and a named account shows its
            // mobile after the name.
            String accountName = account.name.length() == 0 ? account.mobile : account.name;
            String mobileSuffix = account.name.length() > 0 ? "  ".concat(account.mobile) : "";
            // The active marker compares against the sync state's mobile, not against the
            // "fs_accounts" preference used for the shop section.
            String activeSuffix = account.mobile.equals(status.mobile)
                    ? "  \u00b7 " + activity.getString(R.string.account_active)
                    : "";
            content.addView(makeListItem(accountName + mobileSuffix + activeSuffix,
                    new BackgroundAction(account, status, this, (byte) 2)));
        }

        content.addView(makeButton(activity.getString(R.string.close), false,
                new PanelButtonListener(this, (byte) 1)));
    }

    /**
     * Returns true only when a panel was attached and has now been removed, so a caller can tell
     * whether anything was closed.
     */
    public final boolean hideOverlay() {
        FrameLayout panel = overlay;
        if (panel == null) {
            return false;
        }
        rootLayout.removeView(panel);
        overlay = null;
        return true;
    }

    public final void showOverlay() {
        // Calling this while a panel is already shown does nothing.
        if (overlay != null) {
            return;
        }
        // Called before the panel is built, so renderSyncPanel reads SyncManager.state after that
        // call.
        SyncManager.publishState();
        FrameLayout panel = new FrameLayout(activity);
        // A semi-transparent dark scrim that covers the whole root; its tap listener handles
        // touches outside the card.
        panel.setBackgroundColor(Color.argb(150, 8, 6, 14));
        panel.setClickable(true);
        panel.setOnClickListener(new ToggleClickListener(this, (byte) 1));
        // 10dp elevation puts the panel above the pill, which sits at 4dp.
        panel.setElevation(dp(10));
        overlay = panel;
        rootLayout.addView(panel, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        renderSyncPanel(panel);
    }

    public final void updatePillPosition() {
        ViewGroup.LayoutParams existing = pillView.getLayoutParams();
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) existing;
        // The pill sits on the left unless the "pill_right" preference is true, with 8dp margins
        // on every side.
        boolean right = prefs.getBoolean("pill_right", false);
        params.gravity = Gravity.BOTTOM | (right ? Gravity.RIGHT : Gravity.LEFT);
        params.setMargins(dp(8), dp(8), dp(8), dp(8));
        pillView.setLayoutParams(params);
    }

    public final void refreshPill() {
        SyncStatus status = SyncManager.state;
        // With no account mobile, or after the pill was dismissed, the pill stays hidden and the
        // open panel is left as it is.
        if (status.mobile.length() == 0 || pillDismissed) {
            pillView.setVisibility(View.GONE);
            return;
        }
        final KeyValue labelAndColor;
        if (panelOpen) {
            pillView.setVisibility(View.GONE);
            if (!status.equals(lastState)) {
                lastState = status;
                if (overlay != null) {
                    renderSyncPanel(overlay);
                }
            }
            return;
        } else if (status.authNeeded) {
            labelAndColor = new KeyValue(colorError, activity.getString(R.string.pill_login));
        } else if (status.conflicts > 0) {
            labelAndColor = new KeyValue(colorError, activity.getString(R.string.pill_conflict, status.conflicts));
        } else if (status.offline) {
            labelAndColor = new KeyValue(colorWarn,
                    activity.getString(R.string.pill_offline) + (status.pending > 0 ? " \u00b7 " + status.pending : ""));
        } else if (status.pending > 0) {
            labelAndColor = new KeyValue(colorWarn, activity.getString(R.string.pill_pending, status.pending));
        } else if (status.syncing) {
            labelAndColor = new KeyValue(colorInfo, "\u27f3");
        } else {
            labelAndColor = new KeyValue(colorOk, "\u2713");
        }
        // The pair's first field holds the colour and its second field the text.
        int color = ((Number) labelAndColor.first).intValue();
        final String label = (String) labelAndColor.second;
        pillView.setText(label);
        pillView.setBackground(makeRoundedBackground(color, 14));
        pillView.setVisibility(View.VISIBLE);
        // The open panel is rebuilt only on a real state change, which avoids rebuilding views on
        // every refresh.
        if (!status.equals(lastState)) {
            lastState = status;
            if (overlay != null) {
                renderSyncPanel(overlay);
            }
        }
    }
}
