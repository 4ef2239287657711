/*
 * Connects in-app purchasing to native game code by sending refresh and purchase requests to both
 * the Amazon store wrapper and an IabHelper-based store, then reporting results back through
 * native methods. The constructor publishes the instance, creates the Amazon wrapper and starts
 * asynchronous helper setup, which sets m_bSetup only on success. Activity lifecycle calls are
 * forwarded to the Amazon wrapper, activity results go to the helper, and destruction disposes the
 * helper and nulls it so that late helper callbacks do nothing. Helper results are posted to
 * m_uiHandler, so the native callbacks run on the thread that built this object.
 */
package melratec.rusdk.ruinapppurchases;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import melratec.rusdk.rucore.RuActivityListener;
import melratec.rusdk.ruinapppurchases.iaputil.IabHelper;
import melratec.rusdk.ruinapppurchases.iaputil.IabResult;
import melratec.rusdk.ruinapppurchases.iaputil.Inventory;
import melratec.rusdk.ruinapppurchases.iaputil.Purchase;
import melratec.rusdk.ruinapppurchases.iaputil.SkuDetails;

import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

public class GamePurchases implements RuActivityListener
{
    
    final static private Logger LOGGER = Logger.getLogger("RuApp_"+GamePurchases.class.getName());
	
	AmazonPurchases m_amazonPurchases;
 
	/**
	 * Set by each constructor call, so Get returns the most recently constructed instance, or null
	 * before any is built.
	 */
	static GamePurchases ms_instance;
	
    // (arbitrary) request code for the purchase flow
    static final int RC_REQUEST = 10001;
	
    // The helper object
    IabHelper m_Helper;
    
    /**
     * Same list handed to AmazonPurchases; it also names the SKUs whose details the helper
     * inventory query fetches.
     */
    List<String> m_skusToFind;
    
    /**
     * Stays false until the setup callback reports success with the helper still present; refresh
     * skips the helper query while it is false.
     */
    boolean m_bSetup;
    
    Activity m_act;
    
    /**
     * Created with no looper argument, so it binds to the looper of the thread running the
     * constructor.
     */
    Handler m_uiHandler;
    
    
    // Called when a purchase has finished
    public void CallOnInAppPurchaseResult(boolean bSuccess, String sku )
    {
    	// UnsatisfiedLinkError is raised when the native method has no loaded implementation; it
    	// is only logged, so the event is dropped rather than crashing the caller.
    	try
    	{
    		onInAppPurchaseResult( bSuccess, sku );
    	}
    	catch (UnsatisfiedLinkError e) 
    	{
    		LOGGER.info(e.getMessage());
    	}
    }
    
    // Calls pertaining to the list of items
    public void CallOnInAppPurchaseUpdate( boolean bPurchased, String sku)
    {
    	try
    	{
    		onInAppPurchaseUpdate( bPurchased, sku );
    	}
    	catch (UnsatisfiedLinkError e) 
    	{
    		LOGGER.info(e.getMessage());
    	}
    }
    public void CallOnInAppPurchaseUpdateInventoryItem( String sku, String title, String price, boolean bPurchased )
    {
    	try
    	{
    		onInAppPurchaseUpdateInventoryItem( sku, title, price, bPurchased );
    	}
    	catch (UnsatisfiedLinkError e) 
    	{
    		LOGGER.info(e.getMessage());
    	}
    }
    public void CallOnInAppPurchaseUpdateInventoryItemLeavePurchase( String sku, String title, String price )
    {
    	try
    	{
    		onInAppPurchaseUpdateInventoryItemLeavePurchase( sku, title, price );
    	}
    	catch (UnsatisfiedLinkError e) 
    	{
    		LOGGER.info(e.getMessage());
    	}    	
    }
    public void CallOnInAppPurchaseFinishInventory()
    {
    	try
    	{
    		onInAppPurchaseFinishInventory();
    	}
    	catch (UnsatisfiedLinkError e) 
    	{
    		LOGGER.info(e.getMessage());
    	}    	
    	
    }

    
    
    public static GamePurchases Get()
    {
    	return ms_instance;
    }
    
    
	public GamePurchases( Activity act, List<String> skusToAlwaysFind, String base64EncodedPublicKey )
	{
		// Published before helper setup completes, so Get can return an instance whose helper is
		// not yet usable.
		ms_instance = this;
		m_amazonPurchases = new AmazonPurchases( act, skusToAlwaysFind, this );
		
		m_skusToFind = skusToAlwaysFind;
		m_bSetup = false;
		
		m_act = act;
        m_Helper = new IabHelper(act, base64EncodedPublicKey);
        
        m_uiHandler = new Handler();
        
        // Setup finishes asynchronously and may report after onActivityDestroy, which is why the
        // callback checks m_Helper for null.
        m_Helper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                if ( !result.isSuccess() ) {
                    // Oh noes, there was a problem.
                    return;
                }
                // Have we been disposed of in the meantime? If so, quit.
                if ( m_Helper == null )
                	return;

                // IAB is fully set up.
                m_bSetup = true;
            }
        });
	}

	public boolean GetIsAmazonLiveStore()
	{
		return m_amazonPurchases.GetIsAmazonLiveStore();
	}

	@Override
	public void onActivityStart() {
		m_amazonPurchases.onActivityStart();   
	}
	@Override
	public void onActivityStop() {
		m_amazonPurchases.onActivityStop();
	}
	@Override
	public void onActivityResume() {
		m_amazonPurchases.onActivityResume();
	}
	@Override
	public void onActivityPause() {

	}
	@Override
	public boolean onActivityBackPressed() {

		return false;
	}
	
	@Override
	public void onActivitySaveInstanceState(Bundle outState) 
	{
	}
	
	
	
	@Override
	public boolean onActivityResult(int request, int response, Intent data) 
	{
		try {
	        
			
			if ( m_Helper != null )
			{
		        // Returns true when the helper consumed this request code; any exception is
		        // swallowed and the result is reported as unhandled.
		        return m_Helper.handleActivityResult(request, response, data);
			}
	        
		}
		catch( Exception e ) {
			
		}
		
		return false;
	}

	// We're being destroyed. It's important to dispose of the helper here!
	@Override
	public void onActivityDestroy() 
	{
		LOGGER.info("GamePurchases::Destroy()");
		try 
		{
			if ( m_Helper != null )
				m_Helper.dispose();
		} catch( Exception e ) {
			
		}
		
		// Pending inventory and purchase listeners test this field and return early, or report
		// failure, once it is null.
		m_Helper = null;
		m_amazonPurchases.onActivityDestroy();
	}
	
	public void AttemptRefreshPurchaseList()
	{
		LOGGER.info("GamePurchases::AttemptRefreshPurchaseList()");

		// The Amazon refresh is issued first and always, whether or not helper setup has finished.
		m_amazonPurchases.AttemptRefreshPurchaseList();	
		
        try {
        	if ( m_bSetup )
        	{ 
        		final boolean k_HANDLER = true;
        		if ( k_HANDLER )
        		{
		    		// The query is started from a runnable on the handler's thread rather than
		    		// from the caller's thread.
		    		m_uiHandler.post(new Runnable() {
		    		    @Override
		    		    public void run() {
		    				try 
		    				{
		    		            // The first argument asks for SKU details as well as owned
		    		            // purchases, which the inventory listener needs for titles and
		    		            // prices.
		    		            m_Helper.queryInventoryAsync( true, m_skusToFind , mGotInventoryListener);
		    				}
		    				catch( Exception e ) {
		    					LOGGER.info("AttemptRefreshPurchaseList()" + e.getMessage());
		    				}
		    		    }
		    		});
        		}
        		else
        		{
        			m_Helper.queryInventoryAsync( true, m_skusToFind , mGotInventoryListener);	
        		}
        	}
        }
        catch( Exception e ) 
        {
            LOGGER.info("AttemptRefreshPurchaseList()" + e.getMessage());
        }
	}
	
	public void AttemptPurchase(String sku)
	{
		LOGGER.info("GamePurchases::AttemptPurchase()");
		// Both stores receive the request; if the helper launch throws, the exception is logged
		// and the outcome can still arrive from the Amazon side through its purchase response
		// callback.
		m_amazonPurchases.AttemptPurchase(sku);
		
		String payload = "";
        
        try {
        	
        	
            m_Helper.launchPurchaseFlow(m_act, sku, RC_REQUEST, 
                    mPurchaseFinishedListener, payload /* extra info for your developer */);
        } catch (Exception e) {
        	LOGGER.info("AttemptRefreshPurchaseList()" + e.getMessage());
        
            // Amazon has purchasing observer, calls 
        	// onPurchaseResponse everytime 
        }
	}
	
	/** Verifies the developer payload of a purchase; any payload is accepted. */
    boolean verifyDeveloperPayload(Purchase p) 
    {
        p.getDeveloperPayload();

        return true;
    }

    
    // Listener that's called when we finish querying the items and subscriptions we own
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener 
    		= new IabHelper.QueryInventoryFinishedListener() 
    {
        @Override
        public void onQueryInventoryFinished(IabResult result, final Inventory inv) 
        {
        	// On failure or after destruction nothing is reported, not even the finish-inventory
        	// call.
        	if ( m_Helper == null || result.isFailure() )
        	{
        		return;
        	}
        	
    		m_uiHandler.post(new Runnable() {
    		    @Override
    		    public void run() {
		        	// Each SKU with details is reported with its title, price and ownership; for
		        	// example, two SKUs with one owned give one update with false, one with true,
		        	// then a single finish call after the loop.
		        	for (Map.Entry<String, SkuDetails> entry : inv.getSkuMap().entrySet() ) 
		        	{    
		        		String skuId = entry.getValue().getSku();
		        		String mainName = entry.getValue().getTitle();
		        		String mainPrice = entry.getValue().getPrice();
		        		boolean bPurchased = inv.hasPurchase(skuId);
		        		CallOnInAppPurchaseUpdateInventoryItem( skuId , mainName, mainPrice, bPurchased );
		        	}
		        	CallOnInAppPurchaseFinishInventory();
    		    }
    		});
        	
        	LOGGER.info("onQueryInventoryFinished()");
        }
    };
    // Callback for when a purchase is finished
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) 
        {
        	// Success requires all three: a live helper, a successful result and a passing payload
        	// check.
        	boolean bSuccess = true;
            if (m_Helper == null)
            {
            	bSuccess = false;
            } else {
                if (result.isFailure()) 
                {
                	bSuccess = false;
                } 
                else 
                {
	                if (!verifyDeveloperPayload(purchase)) {
	                	bSuccess = false;
	                }
                }
            }

            final boolean bSuccessI = bSuccess;
            
            // Stays empty when the flow returns no purchase object, so the native side still gets
            // a result call, with failure.
            String sku = ""; 
            if ( purchase != null )
            {
            	sku = purchase.getSku();
            }
            final String sku_ = sku;
    		m_uiHandler.post(new Runnable() {
    		    @Override
    		    public void run() 
    		    {
    		    	CallOnInAppPurchaseResult( bSuccessI, sku_);
    		    }
    		});
            
            LOGGER.info("onIabPurchaseFinished()");
        }
    };
    

    /**
     * Implemented in a native library; Java code reaches them only through the Call wrappers
     * above, which absorb missing-link errors.
     */
    public native void onInAppPurchaseUpdateInventoryItem( String sku, String title, String price, boolean bPurchased);
    public native void onInAppPurchaseUpdateInventoryItemLeavePurchase( String sku, String title, String price );
	public native void onInAppPurchaseUpdate( boolean bSuccess, String sku);
	public native void onInAppPurchaseResult( boolean bSuccess, String sku);
	public native void onInAppPurchaseFinishInventory();
	
}
