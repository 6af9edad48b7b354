/*
 * Lets the user choose the base URL for WebClient from the servers string array and a bank code,
 * and can start a payment test through TestListener. The bank choice takes effect as soon as the
 * spinner selection changes, through selectBank into the static bankCode. The server choice is
 * applied only when OK is pressed. The negative button closes without changing the URL.
 */
package com.uz.bookinguz.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.uz.bookinguz.Implementations.WebClient;
import com.uz.bookinguz.resources.R;
import com.uz.bookinguz.utils.UtilHelper;

public class ServerSelectDialog extends DialogFragment{
    private String [] servers;
    private Spinner serversSpinner;
    protected Spinner bankSpinner;
    /**
     * Static, so the selected code outlives this dialog and is read as
     * ServerSelectDialog.bankCode. It holds "" until a bank is selected.
     */
    public static String bankCode="";
    private TestListener testListener;

    /**
     * Positions map one-to-one and in the same order to the banks array in onCreateDialog(Bundle), so
     * reordering either list changes which code is stored. Any other position leaves bankCode
     * unchanged but still logs it.
     */
    private void selectBank(int position)
    {
        switch(position)
        {
            case 0:
                bankCode="173";
                break;
            case 1:
                bankCode="167";
                break;
            case 2:
                bankCode="151";
                break;
            case 3:
                bankCode="129";
                break;
            case 4:
                bankCode="111";
                break;
            case 5:
                bankCode="107";
                break;
            case 6:
                bankCode="105";
                break;
        }
        UtilHelper.logMessage("SelectServerDialog","select bank: "+bankCode);
    }
    /**
     * The listener is kept only in a field, so a fragment recreated by the system has no test
     * listener.
     */
    public static ServerSelectDialog newInstance(TestListener testListener){
        ServerSelectDialog serverSelectDialog = new ServerSelectDialog();
        serverSelectDialog.testListener = testListener;
        return serverSelectDialog;
    }
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View serverSelectionView = inflater.inflate(R.layout.select_server_layout, null);

        builder.setView(serverSelectionView)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Reads the spinner at the moment OK is pressed. The log then prints
                        // WebClient.baseUrl as WebClient stores it after setBaseUrl.
                        WebClient.setBaseUrl(serversSpinner.getSelectedItem().toString());
                        UtilHelper.logMessage("SelectServerDialog",String.format("Server url: %s", WebClient.baseUrl));
                    }
                });
        builder.setView(serverSelectionView).setNegativeButton(android.R.string.no, null);

        TextView selectedServerTextView = (TextView)serverSelectionView.findViewById(R.id.selectedServerTextView);
        // Shows the URL that was in use before this dialog, so the user can compare it with the
        // new choice.
        selectedServerTextView.setText(WebClient.baseUrl);
        serversSpinner = (Spinner)serverSelectionView.findViewById(R.id.serversSpinner);
        servers = getResources().getStringArray(R.array.servers);
        serversSpinner.setAdapter(new ArrayAdapter<String>(getContext(),android.R.layout.simple_spinner_item, servers));
        bankSpinner = (Spinner)serverSelectionView.findViewById(R.id.bankSpinner);

        bankSpinner.setVisibility(View.VISIBLE);
        // Each label starts with the code that selectBank stores for the same position, for
        // example position 2 gives "151".
        String [] banks = {"173 - УПЦ (новый)",
                "167 - Таскомбанк",
                "151 - Ощад",
                "129 - Альфабанк",
                "111 - Укрексим",
                "107 - УПЦ(старый)",
                "105 - УПЦ ХМЛ"};

        ArrayAdapter<String> bankAdapter = new ArrayAdapter<>(getContext(), android
                .R.layout.simple_dropdown_item_1line,
                banks);
        bankSpinner.setAdapter(bankAdapter);
        bankSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long
                    l) {
                selectBank(i);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        Button plategkaTestButton = (Button)serverSelectionView.findViewById(R.id
                .plategkaTestButton);
        // Dismisses only when a listener is present. Without one the click does nothing and the
        // dialog stays open.
        plategkaTestButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(testListener!=null){
                    testListener.onPaymentTest();
                    ServerSelectDialog.this.dismiss();
                }
            }
        });
        return builder.create();
    }

    public interface TestListener {
        void onPaymentTest();
    }
}
