/*
 * Dialog fragment that receives a product through its arguments bundle. On creation it reads the
 * product back and logs, for each of its SKUs, either the image id or that the image is missing.
 */
package com.ralrevik.fragments;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.widget.Toast;

import com.ralrevik.api.model.Product;
import com.ralrevik.api.model.Sku;

/**
 * Dialog fragment for choosing a SKU of a product.
 */
public class ProductSkuSelectorFragment extends DialogFragment {
  private final static String TAG = "ProductSkuSelectorFragment";
  
  // Key values / Instance Attributes
  public static final String PRODUCT_KEY = "product";
  private Product mProduct;
  
  /**
   * Callers go through this factory so the product travels as a parcelable argument, which the
   * framework restores on recreation. onCreate reads it back under PRODUCT_KEY.
   */
  static ProductSkuSelectorFragment newInstance(Product product) {
    ProductSkuSelectorFragment f = new ProductSkuSelectorFragment();

    // Supply the product as an argument.
    Bundle args = new Bundle();
    args.putParcelable(PRODUCT_KEY, product);
    f.setArguments(args);

    return f;
  }
  
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    
    // getArguments() must be non-null here, which holds for instances made by newInstance.
    if (getArguments().containsKey(PRODUCT_KEY)) {
      mProduct = getArguments().getParcelable(PRODUCT_KEY);
    } else {
      Toast.makeText(getActivity(), "", Toast.LENGTH_SHORT).show();
    }
    
    // mProduct stays null when the key is absent, and the SKU loop is skipped in that case.
    if (mProduct != null) {
      for (Sku s : mProduct.skus) {
        if (s.image != null) 
          Log.i(TAG, "sku.image ID = " + s.image.id);
        else
          Log.i(TAG, "sku.image is NULL");
      }
    }
  }
}
