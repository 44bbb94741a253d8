// SmsBilling: stand-in for the carrier SMS charge, which is not rebuilt here; every charge is unpaid.
public final class SmsBilling
{
    // The answer every charge gets. It is false, and only a test's own setPaidForTest changes it.
    private static boolean paid= false;

    private SmsBilling()
    {
    }

    // Stands in for sending the purchase SMS for offerId; sends nothing and returns paid.
    static boolean charge(int offerId)
    {
        return paid;
    }

    // For tests only: no key, setting or file of the game calls this.
    static void setPaidForTest(boolean value)
    {
        paid=value;
    }
}
