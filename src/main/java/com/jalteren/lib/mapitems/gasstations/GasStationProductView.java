/*
 * Shows one product row in the popup. Every constructor inflates the row layout and caches its
 * three text views. bind then fills in the localized type, a price formatted by
 * Utility.gasPricesFormatter, and an elapsed-time label built from the ISO update date.
 */
package com.jalteren.lib.mapitems.gasstations;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalteren.lib.R;
import com.jalteren.lib.debug.JalterenDebug;
import com.jalteren.lib.util.DateUtils;
import com.jalteren.lib.util.Utility;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Date;

public final class GasStationProductView extends LinearLayout {
    private TextView textType;
    private TextView textPrice;
    private TextView textUpdateDate;
    
    /**
     * Kept from construction and passed to getLocalizedProductName in bind.
     */
    private Context context;
    
    @SuppressLint("NewApi")
    public GasStationProductView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        initialize(context);
    }

    public GasStationProductView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initialize(context);
    }

    public GasStationProductView(Context context)
    {
        super(context);
        initialize(context);
    }

    private final void initialize(Context context)
    {
        LayoutInflater inflater = LayoutInflater.from(context);
        
        inflater.inflate(R.layout.map_item_dialog_gas_station_product, this);
        textType = (TextView)findViewById(R.id.map_item_dialog_gas_station_product_type);
        textPrice = (TextView)findViewById(R.id.map_item_dialog_gas_station_product_price);
        textUpdateDate = (TextView)findViewById(R.id.map_item_dialog_gas_station_product_update_date);
        this.context = context;
    }


    public final void bind(GasStationProduct product)
    {
        textType.setText(product.getLocalizedProductName(context));
        textPrice.setText(translatePrice(product.getPrice()));
        textUpdateDate.setText(translateUpdatedDate(product.getUpdateDate()));
    }
    
    
    private final String translatePrice(String productPrice)
    {
        // A null or empty price becomes null, which leaves the price view blank.
        if(TextUtils.isEmpty(productPrice)) {
            productPrice = null;
        } else  {
            try {
                BigDecimal bg = new BigDecimal(productPrice);
                // FLOOR cuts extra digits instead of rounding: with two allowed fraction digits,
                // 3.459 becomes 3.45.
                bg = bg.setScale(Utility.gasPricesFormatter.getMaximumFractionDigits(), RoundingMode.FLOOR);
                productPrice = Utility.gasPricesFormatter.format(bg);
            }catch (NumberFormatException ex) {
                JalterenDebug.LogError(ex);
            }
        }
        return productPrice;
    }
    
    private final String translateUpdatedDate(String updateDate)
    {
        String result = "";
        int id = 0;
        try {
            // Any failure here, including an unparsable or null date, lands in the catch below and
            // yields an empty label.
            Date upd = DateUtils.DateFromISOString(updateDate);
            // elapsed minutes, computed in long so that old dates do not overflow
            int diff = (int)(Math.abs(System.currentTimeMillis() - upd.getTime()) / DateUtils.MINUTE);
            
            // The comparisons are strict and the divisions truncate. Assuming 60 and 24: 60
            // minutes stays "60 minutes", 61 gives 1 hour, 1440 gives 24 hours, and 1500 gives 25
            // hours and then 1 day. Math.abs makes future dates count the same as past ones.
            if(diff > DateUtils.MINUTES_IN_HOUR) {
                diff = diff / DateUtils.MINUTES_IN_HOUR;
                if(diff > DateUtils.HOURS_IN_DAY) {
                    diff = diff / DateUtils.HOURS_IN_DAY;
                    id = R.string.map_gas_station_product_updated_days_ago;
                }
                else {
                    id = R.string.map_gas_station_product_updated_hours_ago;
                } 
            }
            else {
                id = R.string.map_gas_station_product_updated_minutes_ago; 
            }
                    
            String formatStr = getContext().getString(id);
            // The chosen format string receives diff as its single argument.
            result = String.format(formatStr, diff);
        }
        catch(Exception e) {
            
        }
        return result;
    }
}
