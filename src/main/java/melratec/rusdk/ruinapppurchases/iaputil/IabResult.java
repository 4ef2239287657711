package melratec.rusdk.ruinapppurchases.iaputil;

/**
 * The outcome of a billing operation: a response code of the billing service, or one of IabHelper's
 * own error codes.
 */
public class IabResult {
    /**
     * Package-private, so only the iaputil classes read the raw code.
     */
    int mResponse;

    public IabResult(int response) {
        mResponse = response;
    }

    /**
     * Only code 0 is success; every other service code and every negative helper code is a
     * failure.
     */
    public boolean isSuccess() {
        return mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }
}
