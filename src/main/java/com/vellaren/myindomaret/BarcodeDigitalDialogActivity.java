package com.vellaren.myindomaret;

import com.vellaren.myindomaret.model.CommonModel;
import com.vellaren.myindomaret.utils.BarcodeUtil;

/**
 * Popup with the barcode of a claimed digital coupon: "promo" is the "result" of
 * PromoService.claimBarcodeDigital.
 */
public class BarcodeDigitalDialogActivity extends BarcodeHistoryActivity {

    @Override
    protected void showBarcode() {
        CommonModel promo = (CommonModel) getIntent().getSerializableExtra("promo");
        BarcodeUtil.show(this, promo.getProperty("code_barcode"));
    }
}
