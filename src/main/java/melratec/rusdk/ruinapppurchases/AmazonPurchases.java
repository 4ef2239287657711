package melratec.rusdk.ruinapppurchases;

import android.app.Activity;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserDataResponse;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

/**
 * This class defines the required interface to register for purchasing events
 * and makes calls to Amazon Appstore SDK to initiate purchase requests.
 */
public class AmazonPurchases implements PurchasingListener 
{
    /*
     * Tag used for the logger
     */
    private static final String TAG = "RuAppAmazonPurchases";
    private static final Logger LOGGER = Logger.getLogger(TAG);
	
    // Cached user id and marketplace when onUserDataResponse returns
    private String currentUserId = null;
    private String currentMarketplace = null;

    private List<String> skusToAlwaysFind = null;
    private GamePurchases m_gp = null;
    
    
	public AmazonPurchases(Activity act, List<String> skusToAlwaysFindIn, GamePurchases gp)
	{
		m_gp = gp;
		skusToAlwaysFind = skusToAlwaysFindIn;
		// The listener is registered before any other PurchasingService call, so every Amazon
		// response in this class is delivered to this object.
		PurchasingService.registerListener(act, this);
		LOGGER.info("sandbox mode is:" + PurchasingService.IS_SANDBOX_MODE);
	}

	public boolean GetIsAmazonLiveStore()
	{
		return !PurchasingService.IS_SANDBOX_MODE;
	}
    
    /**
     * This is the callback for {@link PurchasingService#getUserData()}. For
     * successful case, get the user's ID and marketplace from response data
     * and request the product data for the SKUs to always find.
     * 
     * @see PurchasingListener#onUserDataResponse(UserDataResponse)
     */
    @Override
    public void onUserDataResponse(final UserDataResponse response) 
    {
        final UserDataResponse.RequestStatus status = response.getRequestStatus();

        switch (status) 
        {
        case SUCCESSFUL:
        	
        	currentUserId = response.getUserData().getUserId();
            currentMarketplace = response.getUserData().getMarketplace();
        	
        	// With a null list no product data is requested, so the game gets no Amazon titles or
        	// prices.
        	if ( skusToAlwaysFind != null )
        	{
                // Create a new set of product SKUs.
                LOGGER.info("Validating SKUs with Amazon");
                Set<String> productSkus = new HashSet<String>();
                
                // Copying into a set drops duplicate SKUs, so each SKU is requested once.
                for( int i = 0; i < skusToAlwaysFind.size(); i ++ )
                {
                	productSkus.add( skusToAlwaysFind.get( i ) );
                }
                // Initiate the product data request.
                PurchasingService.getProductData(productSkus);
                
        	}
            break;

        case FAILED:

            break;

        default:
            break;
        }
    }

    /**
     * This is the callback for {@link PurchasingService#getProductData(Set)}.
     * For successful case, the title and price of each available product are
     * passed on to the game.
     * 
     * @see PurchasingListener#onProductDataResponse(ProductDataResponse)
     */
    @Override
    public void onProductDataResponse(final ProductDataResponse response) 
    {
        final ProductDataResponse.RequestStatus status = response.getRequestStatus();
        switch (status) 
        {
        case SUCCESSFUL:
            final Set<String> unavailableSkus = response.getUnavailableSkus();

            for (final String sku : unavailableSkus) 
            {
               LOGGER.info("Unavailable SKU:" + sku);
            }

            final Map<String, Product> productData = response.getProductData();
            
            for (final String key : productData.keySet()) 
            {
                final Product product = productData.get(key);
                // The price is sent to the game on one line; for example "0.99\n" becomes "0.99 ".
                String price = product.getPrice().toString().replace("\n", " ").replace("\r", " ");
                // Ownership is not reported here; receipts from onPurchaseUpdatesResponse set it.
                m_gp.CallOnInAppPurchaseUpdateInventoryItemLeavePurchase(product.getSku(), product.getTitle(), price);

            }
            break;

        case FAILED:
        LOGGER.info("ProductDataRequestStatus: FAILED");
            break;

        default:
            break;
        }
    }

    /**
     * This is the callback for {@link PurchasingService#getPurchaseUpdates(boolean)}.
     * For successful case, the ownership of every receipt's SKU is passed on to the game,
     * and further updates are requested while more are available.
     *
     * @see PurchasingListener#onPurchaseUpdatesResponse(PurchaseUpdatesResponse)
     */
    @Override
    public void onPurchaseUpdatesResponse(final PurchaseUpdatesResponse response) 
    {
        final PurchaseUpdatesResponse.RequestStatus status = response.getRequestStatus();
        switch (status) 
        {
            case SUCCESSFUL:
            	
            	// Only a refresh sets this flag. Every known SKU is marked not owned before the
            	// receipts are applied, so a SKU with no receipt ends up not owned. The flag is
            	// cleared so that pages fetched through hasMore don't wipe the receipts already
            	// applied.
            	if ( m_bResetPurchasesOnUpdate == true )
            	{
            		LOGGER.info("Resetting purchase info, and then re-updating from the server!");
					for( int i = 0; i < skusToAlwaysFind.size(); i ++ )
					{    
						m_gp.CallOnInAppPurchaseUpdate( false, skusToAlwaysFind.get( i ) );
					}
					m_bResetPurchasesOnUpdate = false;
            	}
            	LOGGER.info("Validating ALL receipts!");
		        for( final Receipt receipt : response.getReceipts() )
		        {  
					LOGGER.info("receipts sku " + receipt.getSku() + (receipt.isCanceled() ? " Canceled" : " Owned" ));
				    
					// NOTE: a receipt that isn't canceled means the item is owned
					m_gp.CallOnInAppPurchaseUpdate( !receipt.isCanceled(), receipt.getSku() );
		        }
		        
		        // Later pages are fetched with false. The finish callback is sent only after the
		        // last page, so the game gets it once per refresh.
		        if (response.hasMore()) 
		        {
	            	LOGGER.info("Initiating Another Purchase Updates as hasmore is true");
		            PurchasingService.getPurchaseUpdates(false);
		        } else {
	            	LOGGER.info("calling onInAppPurchaseFinishInventory");
		        	m_gp.CallOnInAppPurchaseFinishInventory();
		        }
                break;
                
            // On failure no finish callback is sent.
            case FAILED:
            	LOGGER.info("onPurchaseUpdatesResponse FAILED ");

                break;

            default:
                break;
        }
    }

    /**
     * This is the callback for {@link
     * PurchasingService#purchase(String)}. For a successful or already
     * purchased SKU, the result is passed on to the game.
     * 
     * @see PurchasingListener#onPurchaseResponse(PurchaseResponse)
     */
    @Override
    public void onPurchaseResponse(final PurchaseResponse response) 
    {
        final PurchaseResponse.RequestStatus status = response.getRequestStatus();
        
        // ALREADY_PURCHASED is reported the same way as a new purchase, so the game sees the SKU
        // as owned again. Other statuses send nothing to the game.
        if (status == PurchaseResponse.RequestStatus.SUCCESSFUL
                || status == PurchaseResponse.RequestStatus.ALREADY_PURCHASED)
        {
        	LOGGER.info("onPurchaseResponse SUCCESSFUL/ALREADY_PURCHASED");

        	final Receipt receipt = response.getReceipt();
	        m_gp.CallOnInAppPurchaseResult(!receipt.isCanceled(), receipt.getSku());
        }
    }


    
    //////////////////////////////////////////////////////////////////////////////////////////
    // end AMAZON INTERNALS
    //////////////////////////////////////////////////////////////////////////////////////////
    


	
	public void onActivityStart()
	{
	}
	
	public void onActivityStop()
	{
	}
	
	public void onActivityDestroy()
	{
	}
	
	public void onActivityResume()
	{
        // Each resume asks for user data. A successful reply then requests product data, so titles
        // and prices are sent to the game again.
        PurchasingService.getUserData();  

	}
	
	private boolean m_bResetPurchasesOnUpdate = false;
	public void AttemptRefreshPurchaseList()
	{
		// all known SKUs are cleared before the receipts are applied in onPurchaseUpdatesResponse
		m_bResetPurchasesOnUpdate = true;
        // True asks for the full receipt history rather than only changes since the last call.
        PurchasingService.getPurchaseUpdates(true);  

	}
	
	public void AttemptPurchase(String sku)
	{
        PurchasingService.purchase(sku);
	}
}
