/*
 * Stand-in for the payment service (billing) that takes the consumables deposit in
 * BeauticianAddCardinalActivity. It always answers unpaid; only a test's own call to
 * setPaidForTest can make it answer paid. Nothing in the app calls setPaidForTest.
 */
package payment;

public class PaymentService {
    private static boolean sPaid = false;

    public static void setPaidForTest(boolean paid) {
        sPaid = paid;
    }

    /**
     * Takes a payment of amount (yuan) for subject; true when it was paid.
     */
    public static boolean pay(String subject, String amount) {
        return sPaid;
    }
}
