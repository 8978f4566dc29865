/*
 * Lets a dealer fetch their top N ordered parts from a SOAP web service, filtered by manual and/or
 * automatic order type, list them in a RecyclerView and send the rows with a quantity back as a
 * new manual order. The dealer id comes in through newInstance's arguments and is read in
 * onCreate. The two checkboxes control whether the search button is visible. A search runs
 * getOrderList, whose callback replaces orderList and the adapter and reveals the reorder button.
 * A reorder filters orderList, formats it with getJsonStringForManualOrder and posts it through
 * uploadManualOrder, whose success dialog resets the screen.
 */
package com.dorrevio.gabrielwww.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import com.dorrevio.gabrielwww.R;
import com.dorrevio.gabrielwww.activity.GetDataCallBack;
import com.dorrevio.gabrielwww.adapter.AM_DealerOrderDetailsAdapter;
import com.dorrevio.gabrielwww.connectivity.GetDataFromNetwork;
import com.dorrevio.gabrielwww.model.AM_DealerManualOrder;
import com.dorrevio.gabrielwww.parser.FetchingdataParser;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class DealerTopTenParts extends Fragment implements View.OnClickListener {
    private EditText noOfPartsET;
    private Button searchBT,reOrderBT;
    private RecyclerView mListView;
    private  CheckBox manualCB,automaticCB;
    private String dealerID;
    /**
     * Starts empty, so pressing reorder before any search fails the size check and shows the
     * fill-details toast. After a fetch it is replaced by the parser's list, the same instance
     * that is handed to the adapter.
     */
    private ArrayList<AM_DealerManualOrder> orderList = new ArrayList<AM_DealerManualOrder>();
    private AM_DealerOrderDetailsAdapter mManualAdapter;
    /**
     * Sent as text: 0 when both boxes are checked, 2 for manual only, 1 for automatic only. If
     * neither box is checked the previous value stays, though the search button is hidden in that
     * state.
     */
    private int orderType=0;


    /**
     * The id is stored in the arguments bundle under "dealerID", the key onCreate reads back.
     * Without arguments dealerID stays null and is sent that way in both requests.
     */
    public static DealerTopTenParts newInstance(String dealerId) {
        Bundle args = new Bundle();
        args.putString("dealerID",dealerId);
        DealerTopTenParts fragment = new DealerTopTenParts();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            dealerID = getArguments().getString("dealerID");
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.top_ten_order_history, container, false);
        noOfPartsET=view.findViewById(R.id.noOfPartsET);
        searchBT = view.findViewById(R.id.searchBT);
        // The search button stays hidden until a checkbox is checked, so a search can only start
        // with at least one order type chosen.
        searchBT.setVisibility(View.GONE);
        mListView = view.findViewById(R.id.topPartsRV);
        manualCB=view.findViewById(R.id.manualCB);
        automaticCB=view.findViewById(R.id.automaticCB);
        reOrderBT=view.findViewById(R.id.reOrderBT);
        // The reorder button is hidden until a fetch produces a list to reorder.
        reOrderBT.setVisibility(View.GONE);
        // Each listener combines its own new state with the other box, so the search button stays
        // visible while either box is checked and hides only when both are cleared.
        manualCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked || automaticCB.isChecked()){
                    searchBT.setVisibility(View.VISIBLE);
                }
                else {
                    searchBT.setVisibility(View.GONE);
                }
            }
        });

        automaticCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked || manualCB.isChecked()){
                    searchBT.setVisibility(View.VISIBLE);
                }
                else {
                    searchBT.setVisibility(View.GONE);
                }
            }
        });
        searchBT.setOnClickListener(this);
        reOrderBT.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.searchBT:
                try {
                    // Only emptiness is checked; any other text, including non-numeric text, is
                    // passed unchanged as the "Top" value.
                    if(noOfPartsET.getText().toString().length()==0){
                        Toast.makeText(getActivity(),"Please Enter Top quantity",Toast.LENGTH_LONG).show();
                    }
                    else{
                        getOrderList(noOfPartsET.getText().toString());
                    }
                }
                catch (Exception e){
                    e.printStackTrace();
                }
                break;
            case R.id.reOrderBT:
                if(orderList.size()>0) {
                    ArrayList<AM_DealerManualOrder> newOrderList=new ArrayList<>();
                    try {
                        for (int i = 0; i < orderList.size(); i++) {
                            // Only rows with a quantity other than blank or zero (such as "00" or
                            // " 0") are ordered.
                            if (orderList.get(i).getQuantity() != null && !orderList.get(i).getQuantity().trim().matches("0*")) {
                                newOrderList.add(orderList.get(i));
                            }
                        }
                        if (newOrderList.isEmpty()) {
                            Toast.makeText(getActivity(), "No order has valid quantity!", Toast.LENGTH_LONG).show();
                        } else {
                            // The filtered rows are formatted into the item string before upload;
                            // the full orderList is left untouched.
                            uploadManualOrder(getJsonStringForManualOrder(newOrderList));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(getActivity(), "Please Fill all required details!", Toast.LENGTH_LONG).show();
                    }
                }
                else{
                    Toast.makeText(getActivity(),"Please Fill all required details!",Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    /**
     * The callback is built first but runs only when the response arrives, after the request map,
     * config and execute below have been set up.
     */
    private void getOrderList(String top){
        GetDataFromNetwork network = new GetDataFromNetwork(getActivity(), 0, "Loading products...", new GetDataCallBack() {
            @Override
            public void processResponse(Object result) {
                // The old rows are cleared and the old adapter is notified before the result is
                // checked, so a null or unparsable response leaves an empty list and a hidden
                // reorder button rather than stale rows.
                if(mManualAdapter!=null && orderList!=null){
                    orderList.clear();
                    mManualAdapter.notifyDataSetChanged();
                    reOrderBT.setVisibility(View.GONE);
                }
                if (result != null) {
                    // The field is reassigned rather than filled, so the adapter built below must
                    // be created anew to see the new list.
                    orderList = FetchingdataParser.getTopOrder(result.toString());
                    if(orderList!=null) {
                        reOrderBT.setVisibility(View.VISIBLE);
                        // The cache size equals the row count, so with 10 rows all 10 item views
                        // are kept instead of recycled.
                        mListView.setItemViewCacheSize(orderList.size());
                        mManualAdapter =new AM_DealerOrderDetailsAdapter(getActivity(), orderList, new AM_DealerOrderDetailsAdapter.ItemDeleteListener() {
                            @Override
                            public void onLastItemDeleted() {
                                // When the adapter reports its last row deleted, reorder is hidden
                                // so an empty list cannot be submitted from the button.
                                reOrderBT.setVisibility(View.GONE);
                            }
                        });
                        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
                        mListView.setLayoutManager(llm);
                        mListView.setAdapter(mManualAdapter);
                    }
                    else {
                        // A null from the parser shows message4 followed by the digit 4.
                        Toast.makeText(getActivity(),getResources().getString(R.string.message4)+"4",Toast.LENGTH_SHORT).show();
                    }
                }
                else {
                    Toast.makeText(getActivity(),getResources().getString(R.string.error4),Toast.LENGTH_SHORT).show();
                }
            }
        });
        LinkedHashMap<String, Object> request = new LinkedHashMap<String, Object>();
        try {
            // Both checked gives 0, only manual gives 2, and only automatic gives 1, matching the
            // values listed at the field.
            if(manualCB.isChecked() && automaticCB.isChecked()){
                orderType=0;
            }
            else if(manualCB.isChecked()){
                orderType=2;
            }
            else if(automaticCB.isChecked()){
                orderType=1;
            }
            request.put("Top", top);
            request.put("DealerID", dealerID);
            request.put("OrderType", ""+orderType);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The host, service, namespace and component all come from string resources; only the
        // method name "TopXproductsInDealerOrder" is fixed here.
        network.setConfig(getResources().getString(R.string.ipaddress), getResources().getString(R.string.Webservice_Sale),
                getResources().getString(R.string.nameSpace), "TopXproductsInDealerOrder", getResources().getString(R.string.soapcomponent_sale));
        network.sendData(request);
        network.execute();
    }

    /**
     * Posts the item string as a dealer manual order. The amounts are fixed and the login comes
     * from stored preferences, and the result is shown in a dialog.
     */
    private void uploadManualOrder(String data) {
        GetDataFromNetwork network = new GetDataFromNetwork(getActivity(), 0, getResources().getString(R.string.uploaddata), new GetDataCallBack() {
            @Override
            public void processResponse(Object result) {
                AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity(), android.R.style.Theme_Material_Light_Dialog_Alert);
                try {
                    if (result != null) {
                        // A response containing "WEW" counts as success and is shown whole as the
                        // PO number. Any other response gets the error6 title with the raw text as
                        // its message.
                        if (result.toString().contains("WEW")) {
                            dialog.setTitle(getResources().getString(R.string.message5));
                            dialog.setMessage("Order generated successfully. PO. Number is  " + result.toString());
                        } else {
                            dialog.setTitle(getResources().getString(R.string.error6));
                            dialog.setMessage(result.toString());
                        }
                    } else {
                        // A null response sets only the error4 message, with no title.
                        dialog.setMessage(getResources().getString(R.string.error4));
                    }
                }
                catch (Exception e){
                    e.printStackTrace();
                }
                // Ok resets the screen and the list once the order is saved.
                // Unchecking both boxes also hides the search button through their listeners.
                dialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The reset runs only on success; after a failure the list and inputs stay
                        // as they were, so the order can be sent again.
                        if (result == null || !result.toString().contains("WEW")) return;
                        clearScreen();
                        orderList.clear();
                        // mManualAdapter is set here, because orderList can only hold rows after
                        // getOrderList has assigned it and created the adapter in the same step.
                        mManualAdapter.notifyDataSetChanged();
                        }
                });
                AlertDialog alertDialog = dialog.create();
                alertDialog.show();
            }
        });
        LinkedHashMap<String, Object> request = new LinkedHashMap<String, Object>();
        // The credentials are read from the "PASSWORD" preferences under "username" and
        // "password", defaulting to empty strings when absent.
        SharedPreferences spref = getActivity().getSharedPreferences("PASSWORD", Context.MODE_PRIVATE);
        try {
            request.put("DealerID", dealerID);
            // TotalAmount, Discount and OrderAmount are always sent as "0", as is each item's
            // UnitPrice below.
            request.put("TotalAmount", "0");
            request.put("Discount", "0");
            request.put("OrderAmount", "0");
            request.put("JSONItemDetails", data);
            request.put("UserID", spref.getString("username", ""));
            request.put("Password", spref.getString("password", ""));
        } catch (Exception e) {
            e.printStackTrace();
        }
        network.setConfig(getResources().getString(R.string.ipaddress), getResources().getString(R.string.Webservice_Sale),
                getResources().getString(R.string.nameSpace), "SaveDealerManualOrder", getResources().getString(R.string.soapcomponent_sale));
        network.sendData(request);
        network.execute();
    }

    private void clearScreen() {
        noOfPartsET.setText("");
        manualCB.setChecked(false);
        automaticCB.setChecked(false);
    }

    /**
     * Builds a bracketed list of single-quoted key/value objects, with a comma after every item
     * including the last. For example, one item with product P1 and quantity 3 gives
     * [{'ProductID':'P1','Qty':'3','UnitPrice':'0'},]. An empty list gives [].
     */
    private String getJsonStringForManualOrder(ArrayList<AM_DealerManualOrder> itemList) {
        StringBuilder buf = new StringBuilder();
        buf.append("[");
        for (int i = 0; i < itemList.size(); i++) {
            AM_DealerManualOrder item = itemList.get(i);
            buf.append("{");
            buf.append("'");
            buf.append("ProductID");
            buf.append("'");
            buf.append(":");
            buf.append("'");
            buf.append(item.getProductId());
            buf.append("'");
            buf.append(",");
            buf.append("'");
            buf.append("Qty");
            buf.append("'");
            buf.append(":");
            buf.append("'");
            buf.append(item.getQuantity());
            buf.append("'");
            buf.append(",");
            buf.append("'");
            buf.append("UnitPrice");
            buf.append("'");
            buf.append(":");
            buf.append("'");
            buf.append("0");
            buf.append("'");
            buf.append("}");
            buf.append(",");
        }
        buf.append("]");
        // The finished string is logged at info level before it is returned.
        Log.i("Server data String ", buf.toString());
        return buf.toString();
    }


}
