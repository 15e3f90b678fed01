/*
 * The texts of the offline API's answers, in Persian when the page's language is "fa" and in
 * English otherwise.
 */
package unnamed;

/**
 * Every field holds one finished text in the language chosen at construction, so callers read it
 * with no lookup.
 */
public final class Messages {
    public final String productUnavailable;
    public final String onlineOnly;
    public final String unavailableOffline;
    public final String queueFailed;
    public final String queued;
    public final String invalidBody;
    public final String needShift;
    public final String emptyCart;
    public final String savedOffline;
    public final String shiftClosed;
    public final String shiftOpened;

    public Messages(String lang) {
        // Any tag beginning with "fa", such as "fa" or "fa-IR", selects Persian; null or "en"
        // selects English.
        boolean fa = lang != null && lang.startsWith("fa");
        // The texts are fixed once here in final fields, so a page that changes language needs a
        // new Messages to get the other texts.
        this.productUnavailable = fa ? "این کالا آفلاین در دسترس نیست" : "This product is not available offline";
        this.onlineOnly = fa ? "این کار فقط با اینترنت انجام می‌شود" : "This action needs a connection";
        this.unavailableOffline = fa ? "آفلاین در دسترس نیست" : "Not available offline";
        this.queueFailed = fa ? "ذخیره در صف ناموفق بود" : "Could not queue the request";
        this.queued = fa ? "در صف ارسال قرار گرفت" : "Queued for sending";
        this.invalidBody = fa ? "داده نامعتبر است" : "Invalid request body";
        this.needShift = fa ? "ابتدا شیفت را باز کنید" : "Open a shift first";
        this.emptyCart = fa ? "سبد خرید خالی است" : "The cart is empty";
        this.savedOffline = fa ? "آفلاین ذخیره شد" : "Saved offline";
        this.shiftClosed = fa ? "شیفت بسته شد" : "Shift closed";
        this.shiftOpened = fa ? "شیفت باز شد" : "Shift opened";
    }
}
