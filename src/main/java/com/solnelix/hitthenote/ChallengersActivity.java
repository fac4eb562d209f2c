package com.solnelix.hitthenote;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

/**
 * Shows nearby devices found by discovery, listens for incoming connections through AcceptThread
 * and connects out through ConnectThread. Either kind of connection leads to PlayActivity.
 */
public class ChallengersActivity extends Activity {
  //BLUETOOTH
  private final static int REQUEST_ENABLE_BT=1;
  ArrayAdapter<String> btAdapterStrings;    //adapter ListView
  /**
   * This list runs parallel to btAdapterStrings: index i holds the address for name i. Both are
   * always cleared together so positions keep matching.
   */
  ArrayList<String> btAddresses = new ArrayList<String>();   //indirizzi MAC dei device trovati
  Button btnDiscoverable;
  Button btnRefresh;
  ListView lstvBtDevices;
  //premo il bottone e parte la scansione, quando fa il ritorno di chiamata con Handler metto a disattivato
  //il bottone all'interno del LST e resta fiino a che la connessione non ha avutao successo o fallito
  AcceptThread acceptThread;
  ConnectThread connectThread;
  /**
   * Set while an outgoing attempt is running so a second row click cannot start another one. It is
   * reset on failure, refresh, pause and resume.
   */
  boolean flagIsConnecting;

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {  
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_challengers);

      //ADMOB
      AdView adView = (AdView)findViewById(R.id.adView) ;
      AdRequest adRequest = new AdRequest.Builder()
            .addTestDevice("80A354043045904093")
            .addTestDevice("47907226c41ccfb2")
            .addTestDevice("32009f603425c000")
            .build();
      adView.loadAd(adRequest);

      //BT
      btAdapterStrings = new ArrayAdapter<String>(this, R.layout.lstv_row_layout, R.id.rowlstvTextView);  //R.layout.lstv_row_layout e' il layout custom di ciascuna riga del LST

      lstvBtDevices = (ListView)findViewById(R.id.lstvBtDevices);

      btnRefresh = (Button)findViewById(R.id.btnRefresh);
      btnRefresh.setOnClickListener(onClickListener);

      btnDiscoverable = (Button)findViewById(R.id.btnDiscoverable);
      btnDiscoverable.setOnClickListener(onClickListener);

      //thread cerca connessione
      acceptThread = new AcceptThread(handler);
      acceptThread.start();

      Global.statePlay = Global.REQUEST_ACHIEVEMENTS;//3 lo uso  per indicare la ricerca bluetooth partita multiplayer e come comandp per il sign in delle achievements
      flagIsConnecting = false;
    }

    /**
     * Bound to each row's button. Child 0 of the row holds the device name and child 2 a status
     * text.
     */
    public void onLstvBtnClick(View v)
    {
        if(!flagIsConnecting) {

            LinearLayout clickedRow = (LinearLayout) v.getParent();
            TextView tv = (TextView) clickedRow.getChildAt(2);
            tv.setText("Try to connect...");
            // Start the thread to connect with the given device
            connectThread = new ConnectThread(Global.btAdapter.getRemoteDevice(btAddresses.get(lstvBtDevices.getPositionForView(clickedRow))), handler);
            connectThread.start();
            flagIsConnecting = true;
        }
        else
        {
            Toast.makeText(this, "Another connection is running", Toast.LENGTH_SHORT).show();
        }

    }

  //BT
    //Gestore degli eventi click
    private View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
         public void onClick(View v) {
            switch(v.getId()) {
                case R.id.btnRefresh:
                    //pulisco elenco adapter
                    btAdapterStrings.clear();
                    btAddresses.clear();
                    flagIsConnecting = false;   //sblocco i LST
                    // With Bluetooth off, no scan starts and the list stays empty.
                    if(Global.btAdapter.isEnabled())
                    {
                        // avvio la scansione dopo un cancellazione
                        Global.btAdapter.cancelDiscovery();
                        // Cancelling first makes this begin a fresh scan even if one is already
                        // running.
                        Global.btAdapter.startDiscovery();
                    }
                    break;
                case R.id.btnDiscoverable:
                    Intent discoverableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
                    // The discoverable period is in seconds, here 5 minutes.
                    discoverableIntent.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 300);
                    startActivityForResult(discoverableIntent,2);
                    break;
            }
        }
    };

    // Create a BroadcastReceiver for ACTION_FOUND //risposta ai comadni dell'adpter
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // When discovery finds a device
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                // Get the BluetoothDevice object from the Intent
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

                // Add the name and address to an array adapter to show in a ListView
                    if(!btAddresses.contains(device.getAddress()))
                    {
                        // A device whose name is not known yet is listed by its address.
                        btAdapterStrings.add(device.getName() != null ? device.getName() : device.getAddress());
                        btAddresses.add(device.getAddress());
                        lstvBtDevices.setAdapter(btAdapterStrings);
                        lstvBtDevices.invalidateViews();    //!!!serve per refreshare le viste e mettere a posto i colori
                    }
            }
        }
    };

    //receiver preposto a ricevere da chi deve rispondere alla connessione lato SERVER
    private final Handler handler = new Handler() {
        // Runs on the thread that built the activity. "currentValue" is 1 from AcceptThread, 2
        // from ConnectThread on success, or 99 when the connection fails.
        public void handleMessage(Message msg) {
            int currentValue = msg.getData().getInt("currentValue");

            if (currentValue!=99) //connessione avvenuta siamo in un server o si è connesso un client
            {
                Global.isMultiPlayer = true;
                Global.statePlay = 0;
                // getBaseContext is not an Activity, which is why GS_startActivity adds
                // FLAG_ACTIVITY_NEW_TASK.
                Global.GS_startActivity(getBaseContext(), PlayActivity.class);
                //mandiamo direttamente alla play activty nessun passaggio di info aggiuntivo e' necessario
                finish();
            }
            else
            {
                // connessione fallita: pulisco l'elenco e riavvio la scansione
                flagIsConnecting = false; //resetto se fallisce la connessione in modo da dare modo ad altri bottoni di essere sbloccati
                // Failure drops the whole list and rescans, so stale rows cannot be clicked.
                btAdapterStrings.clear();
                btAddresses.clear();
                if (Global.btAdapter.isEnabled()) {
                    Global.btAdapter.cancelDiscovery();
                    Global.btAdapter.startDiscovery();
                }
            }
        }
    };

  @Override
    public boolean onCreateOptionsMenu(Menu menu) 
    {
    // Inflate the menu; this adds items to the action bar if it is present.
    getMenuInflater().inflate(R.menu.challengers, menu);
    return true;
    }

    @Override
    public void onPause()  
    {
      super.onPause();
      flagIsConnecting = false; //impedisce il tentativo di reconnect dopo ulteriore click su btn_lst
      if(Global.btAdapter!=null) Global.btAdapter.cancelDiscovery();
      // The receiver is registered only when Bluetooth was enabled in onResume. Unregistering a
      // receiver that was never registered throws, so the exception is swallowed.
      try{unregisterReceiver(mReceiver);}catch (Exception e){}
    }
    
    @Override
    public void onResume()  
    {
      super.onResume();
      Global.isMultiPlayer = false; //RIMETTERE A TRUE QUANDO SI CONNETTE E NON SE NE VUOLE SAPERE PIU'
      flagIsConnecting = false; //se viene richiamato
      //resetto array
      if(btAdapterStrings!=null) btAdapterStrings.clear();
      // pulisco l'array
      if(btAddresses!=null) btAddresses.clear();
      if (Global.btAdapter.isEnabled()) {
          // faccio partire un discovery dei dispositivi BT
          Global.btAdapter.startDiscovery();
          // Register the BroadcastReceiver
          IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
          // It stays registered until onPause, so found devices are only added while the activity
          // is in the foreground.
          registerReceiver(mReceiver, filter);
      }
      Global.statePlay = Global.REQUEST_ACHIEVEMENTS;//3 lo uso  per indicare la ricerca bluetooth partita multiplayer e come comandp per il sign in delle achievements
    }

  @Override
  protected void onStop() {
    super.onStop();

  }

    @Override
    protected void onDestroy() {
       super.onDestroy();
        //cancello il thread
        if (acceptThread != null) {
            // Closing the server socket makes the blocked accept() throw, so AcceptThread exits.
            acceptThread.cancel();
            acceptThread = null;
        }
    }
}
