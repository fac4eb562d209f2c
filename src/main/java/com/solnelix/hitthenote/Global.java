package com.solnelix.hitthenote;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.media.SoundPool;

import java.util.UUID;

/**
 * Static state shared by the activities and the Bluetooth threads, with no synchronization.
 */
public class Global 
{
    public  static enum gameLevels {EASY, MEDIUM, HARD, EXTREME};
    //VARIABILI SUONO E ALTRE VARIABILI & COSTANTI
    public static final int SERVER = 1;
    public static final int CLIENT = 2;
    public static final int MATCHES_SLOT = 0;
    /**
     * Also stored in statePlay by ChallengersActivity to mark the Bluetooth multiplayer search.
     */
    public static final int REQUEST_ACHIEVEMENTS = 3;
    public static final int REQUEST_LEADERBOARDS = 4;
    /**
     * The values shrink as difficulty rises, from 5 for easy down to 1 for extreme.
     */
    public static final int SECONDS_EXTREME = 1;
    public static final int SECONDS_HARD = 2;
    public static final int SECONDS_MEDIUM = 4;
    public static final int SECONDS_EASY = 5;
    //BLUETOOTH
    public static BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
    /**
     * Server and client must use this same UUID, or the client finds no matching service record.
     */
    public static UUID uuid =  UUID.fromString("64f7c210-6fd6-11e3-981f-0800200c9a66");
    public static int btRole;//SERVER o CLIENT
    public static String oppName;//nome del device connesso
    /**
     * Holds the socket most recently set by AcceptThread or ConnectThread. ConnectThread sets it
     * before connecting.
     */
    public static BluetoothSocket socket=null;
    //GAME
    public static boolean isMultiPlayer=false;


    public static int matchesPlayed;
    public static int statePlay;  //variabile di stato della PlayActivity (ultimo bit non serve a niente lo uso solo per distinguere lo stato 1 e 3 che sono usati sia nella play activity che ChangePreference)
    public static int screenWidth;
    public static int screenHeight;
    public static int txtSizeTitle;
    public static int txtSizeNormal;
    public static int txtSizeSmall;
    //SERVIZI GOOGLE
    public static GameHelper mHelper;
    //NOTE
    public static String Note_names[] = {"DO1","DO#1","RE1","RE#1","MI1","FA1","FA#1","SOL1","SOL#1","LA1","LA#1","SI1",
                                         "DO2","DO#2","RE2","RE#2","MI2","FA2","FA#2","SOL2","SOL#2","LA2","LA#2","SI2"};
    /**
     * Index i here, in Note_names and in soundPool_ids refers to the same note: two octaves of 12,
     * so 24 entries.
     */
    public static String Note_files[] = {"do_1","do_d_1","re_1","re_d_1","mi_1","fa_1","fa_d_1","sol_1","sol_d_1","la_1","la_d_1","si_1",
                                         "do_2","do_d_2","re_2","re_d_2","mi_2","fa_2","fa_d_2","sol_2","sol_d_2","la_2","la_d_2","si_2"};

    //SOUNDSPOOL//
    public static SoundPool soundPool;
    /**
     * The size must equal the length of Note_names and Note_files.
     */
    public static int soundPool_ids[] = new int[24];
    //FUNZIONI MIE//
    public static void GS_startActivity(Context basecontext, Class<?> cls)
    {
        Intent nuovaActivity = new Intent(basecontext,cls);
        // Needed because callers pass a non-Activity context such as getBaseContext(). Without
        // this flag Android refuses the start.
        nuovaActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        basecontext.startActivity(nuovaActivity);
    }

}
