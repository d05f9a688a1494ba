package billing;

/**
 * Stand-in for the app store's billing service, which is not rebuilt here. Every purchase answers
 * not paid; only a test's own call to setPaidForTest may make it answer paid.
 */
public final class BillingStandIn {

    private static boolean paid = false;

    private BillingStandIn() {
    }

    public static void setPaidForTest(boolean isPaid) {

        paid = isPaid;
    }

    /**
     * Returns whether the product was paid for.
     */
    public static boolean purchase(String productId) {

        return paid;
    }
}
