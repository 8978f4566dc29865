/*
 * Turns the service's JSON reply into the order rows that the top parts list shows.
 */
package com.dorrevio.gabrielwww.parser;

import com.dorrevio.gabrielwww.model.AM_DealerManualOrder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

public class FetchingdataParser {
    /**
     * Reads a JSON array of objects with ProductID, ProductName and Qty. Returns null when the
     * text is not such an array.
     */
    public static ArrayList<AM_DealerManualOrder> getTopOrder(String response) {
        try {
            // All or nothing: a bad element or a missing key throws JSONException and makes the
            // whole result null, while [] gives an empty list.
            JSONArray array = new JSONArray(response);
            ArrayList<AM_DealerManualOrder> orderList = new ArrayList<AM_DealerManualOrder>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                AM_DealerManualOrder order = new AM_DealerManualOrder();
                order.setProductId(object.getString("ProductID"));
                order.setProductName(object.getString("ProductName"));
                // Android's getString coerces a numeric Qty such as 9 to the text 9.
                order.setQuantity(object.getString("Qty"));
                orderList.add(order);
            }
            return orderList;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
}
