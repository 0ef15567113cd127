package xyz.alneno.mtassets.nat.Activities;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.unity3d.player.UnityPlayerActivity;

import java.util.ArrayList;

import xyz.alneno.mtassets.nat.AAR.STATIC.GLOBAL;
import xyz.alneno.mtassets.nat.Dialogs;
import xyz.alneno.mtassets.nat.Permissions;
import xyz.alneno.mtassets.nat.R;

/**
 * Full-screen list where the user grants each requested permission; the Done button goes back to
 * the Unity activity. Every text and permission list comes from the starting intent's extras.
 */
public class PermissionsRequesterWizard extends UnityPlayerActivity {



    //-------- Class-Wide UiElements.
    //
    private ArrayList<ListItemPermissionData> listItemsPermissionsData = new ArrayList<ListItemPermissionData>(); // One element for each permission shown in the list.
    /**
     * Assigned once in onCreate. Any change to listItemsPermissionsData needs notifyDataSetChanged
     * for the list to redraw.
     */
    private BaseAdapter listItemsPermissionsAdapter = null;
    //
    //--------



    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);



        //-------- Initialize this 'activity' and the 'GLOBAL' class for use next.
        //
        setContentView(R.layout.permissions_requester_wizard_layout);
        GLOBAL.InitializeThisLib(getApplicationContext());
        // The extras must be present, because every key below is read from them without a check.
        Bundle data = getIntent().getExtras();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
        // A missing "mode" reads as 0 and gives landscape. Any value other than 0 or 1 keeps the
        // non-sensor orientation set just above.
        if(data.getInt("mode") == 0) { setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE); }
        if(data.getInt("mode") == 1) { setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); }
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LOW_PROFILE);   //...Immersive sticky fullscreen UI flags.
        //
        //--------



        //-------- Start the OnClickListeners for the continue button.
        //
        findViewById(R.id.doneButton).setOnClickListener((final View clickedContinueButton) ->
        {

            //-------- Start the game when the user clicks in the 'Done' button. First create an intent to return to the Unity's default activity...
            //
            //
            Intent returnToGameActivityIntent;
            // The game activity is started before System.exit, which ends the whole process rather
            // than only this activity.
            returnToGameActivityIntent = new Intent(this, UnityPlayerActivity.class);
            startActivity(returnToGameActivityIntent);
            //
            //--------



            //-------- ... and second we close this activity to leave paused the main game.
            //
            System.exit(0);
            //
            //--------

        });
        //
        //--------



        //-------- Set all informative variables to the interface (For example the application name, the 'done' button text, etc).
        //
        ((TextView) findViewById(R.id.appNameShower)).setText(data.getString("titleBar"));   //...Application title/name.
        ((ImageView) findViewById(R.id.appIconShower)).setImageDrawable(GLOBAL.ApplicationInfo.appIconDrawable);  //...Application icon.
        ((Button) findViewById(R.id.doneButton)).setText(data.getString("doneButtonMsg")); //...Set the 'continue' button text message.
        ((TextView) findViewById(R.id.warningMessage)).setText(data.getString("warningMsg"));    //...Set the warning message text.
        //
        //--------



        //-------- Setup the permissions list adapter here.
        //
        //...Inherite from the adapter class to create our own adapter:
        listItemsPermissionsAdapter = new BaseAdapter()
        {
            //...Get the number of items in the list:
            public int getCount() { return listItemsPermissionsData.size(); }

            //...Get the item reference of each element inside the list:
            public Object getItem(int position) { return listItemsPermissionsData.get(position); }

            //...Get an item (an item is an xml with the item design inside a list or grid like android listviews or gridviews) (return all items as a View Group).
            public View getView(final int position, View convertView, ViewGroup parent)
            {
                //...Inflate the list item layout here:
                if(convertView == null) { convertView = ((LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.permissions_requester_wizard_list_item_layout, null); }


                //...Get the actually configurable UI components that we need to configure dynamically from the Java side for this list item:
                final ProgressBar givingIconBar = (ProgressBar) convertView.findViewById(R.id.givingIcon);
                final ImageView givedIconView = (ImageView) convertView.findViewById(R.id.givedIcon);
                final TextView permissionNameView = (TextView) convertView.findViewById(R.id.permissionName);
                final TextView permissionExplanationView = (TextView) convertView.findViewById(R.id.permissionExplanation);
                final Button giveButton = (Button) convertView.findViewById(R.id.giveButton);


                //...Set some parameters in the UI elements, and also start their on-click listeners: (First set the giving icon -> not given by default!).
                if(!listItemsPermissionsData.get(position).isPermissionGuaranteed)
                {
                    // This branch and the next one together set every view of the row, because
                    // convertView may be a recycled row still showing another permission's state.
                    givingIconBar.setVisibility(View.VISIBLE);  //...Show this UI element.
                    givedIconView.setVisibility(View.GONE); //...Hide this UI element.
                    giveButton.setVisibility(View.VISIBLE); //...Show this UI element.
                    // Shown as the name, a space, then the waiting text, e.g. "Camera" + " " +
                    // "waiting".
                    permissionNameView.setText(listItemsPermissionsData.get(position).permissionName + " " + listItemsPermissionsData.get(position).waitingPermissionNameTxt);    //...Set this permission name.
                }

                //...Show the given state here:
                if(listItemsPermissionsData.get(position).isPermissionGuaranteed)    //...Check if this permission is given/accepted.
                {
                    givingIconBar.setVisibility(View.GONE); //...Hide this UI element.
                    givedIconView.setVisibility(View.VISIBLE); //...Show this UI element.
                    giveButton.setVisibility(View.GONE); //...Hide this UI element.
                    permissionNameView.setText(listItemsPermissionsData.get(position).permissionName + " " + listItemsPermissionsData.get(position).givenPermissionNameTxt);    //...Set this permission name.
                }
                permissionExplanationView.setText(listItemsPermissionsData.get(position).permissionExplanation);    //...Set this permission explanation.


                //...Start the on-click listener and set all the related aesthetic characteristics on this button:
                giveButton.setOnClickListener((final View clickedButton) -> {    //...Configure the on-click button listeners.

                    //...Try to request this permission.
                    Permissions.RequestPermissions(PermissionsRequesterWizard.this, listItemsPermissionsData.get(position).permissionCodeString);    //...Beware that at this point there is no guarantee that the user will interact with the given permission widget. As soon as the user comes back to our app (The PermissionWizard), we will check if the permissions where granted or not!

                });
                // The listener above is replaced on every bind, so a recycled row always requests
                // the permission at its current position. The request only opens the prompt; the
                // row changes later in onRequestPermissionsResult.
                giveButton.setText(listItemsPermissionsData.get(position).givePermissionButtonTxt);     //...'GIVE' button text.


                //...Return this final mutated list item layout:
                return convertView;
            }

            //...Get the specified item(that includes the whole UI rendering inside) id, which is the same as its position:
            public long getItemId(int position) { return position; }

        };
        //
        //...Get and populate our UI list view:
        ((ListView) findViewById(R.id.permissionsList)).setAdapter(listItemsPermissionsAdapter);   //...Assign the adapter to the list.

        //
        //--------



        //-------- Convert each permission string to pairs of formatted strings for the real time processing (on-fly analysis).
        //
        String[] listItemsPermissionsName;
        String[] listItemsPermissionsToRequest;
        String[] listItemsPermissionsExplanations;
        //...Convert them to string arrays for later condition checking and assign UI values:
        listItemsPermissionsName = (data.getString("allPermissionsName")).split("!N!");
        // Names are split on "!N!", codes on "," and explanations on "!E!". Entries pair up by
        // index, e.g. "A!N!B" with "x,y" gives two rows, A with x and B with y.
        listItemsPermissionsToRequest = (data.getString("allPermissionsToRequest")).split(",");
        listItemsPermissionsExplanations = (data.getString("allPermissionsExplanations")).split("!E!");


        //...Create one list item for each permission.
        for(int a = 0; a < listItemsPermissionsName.length; a++)
        {
            //...Create emmty data spaces for list items:
            ListItemPermissionData listItemPermissionData = new ListItemPermissionData();


            //...Store all permission data inside this call:
            listItemPermissionData.permissionName = listItemsPermissionsName[a];
            // The loop runs over the names, so the explanation and code arrays need at least as
            // many entries, or this throws ArrayIndexOutOfBoundsException.
            listItemPermissionData.permissionExplanation = listItemsPermissionsExplanations[a];
            listItemPermissionData.permissionCodeString = listItemsPermissionsToRequest[a];
            // The same three texts are copied into every row. A missing key gives null, which the
            // concatenation in getView shows as "null".
            listItemPermissionData.givePermissionButtonTxt = data.getString("giveButtonMsg");
            listItemPermissionData.waitingPermissionNameTxt = data.getString("waitingMsg");
            listItemPermissionData.givenPermissionNameTxt = data.getString("givenMsg");
            // The granted state is read once here. After this it changes only in
            // onRequestPermissionsResult.
            listItemPermissionData.isPermissionGuaranteed = Permissions.isPermissionGuaranteed(getApplicationContext(), listItemPermissionData.permissionCodeString);


            //...Now add this new list item inside the list of items of our list of permissions:
            listItemsPermissionsData.add(listItemPermissionData);
        }
        UpdateGivedPermissionsCounter();   //...When the list is populated, always update the permission counter (we cannot permit a call to this function while the list is not still populated with the list elements).


        //...Notify the ListAdapter to setup all the list items inside:
        listItemsPermissionsAdapter.notifyDataSetChanged();
        //
        //--------



        //-------- Show a dialog to give a warning to the user.
        //
        final Handler dialogShowingHandler = new Handler();
        // The alert is posted to this thread's looper 1000 ms later, after the layout and the list
        // are set up.
        dialogShowingHandler.postDelayed(new Runnable()
        {
            // Show a dialog to give a warning to the user after 1.0s of pause.
            public void run()
            {
                // Repeats the warningMsg text already shown in warningMessage, under the titleBar
                // text.
                Dialogs.ShowSimpleAlertDialog(PermissionsRequesterWizard.this, data.getString("titleBar"), data.getString("warningMsg"), false);     // Try to show the dialog.
            }

        }, 1000L);  // Runs after 1.0s of pause.
        //
        //--------



    }



    // Counts how many permissions have been accepted and updates the counter and the 'done' button style.
    public void UpdateGivedPermissionsCounter()
    {

        // Total number of permissions and number of given permissions.
        int itemsCounter = 0;
        int givedItemsCounter = 0;


        // Calculate the quantity of elements that the user gave access and the total.
        itemsCounter = listItemsPermissionsData.size();
        // With an empty list both counters stay 0, so the filled style below is used and "0/0" is
        // shown.
        for(int a = 0; a < listItemsPermissionsData.size(); a++)
        {
            // Count the permissions that are given:
            if(listItemsPermissionsData.get(a).isPermissionGuaranteed) { givedItemsCounter++; }
        }

        // If there is at least one permission disabled (ungiven).
        if(givedItemsCounter < itemsCounter)
        {
            // The cast applies to density before the multiply, so density 2.75 gives 2 * 4 = 8 px
            // of white stroke. The background must be a GradientDrawable for this cast.
            Button doneButton = (Button) findViewById(R.id.doneButton);
            // Then the button must keep with the outer strip style:
            ((GradientDrawable) doneButton.getBackground()).setStroke((int) getApplicationContext().getResources().getDisplayMetrics().density * 4, 0xffffffff);
            doneButton.setTextColor(0xffffffff);
        }

        // If all permissions are given.
        if(givedItemsCounter >= itemsCounter)
        {
            // Reached only when every row is granted or the list is empty. The two conditions
            // exclude each other, so each call applies exactly one style.
            Button doneButton = (Button) findViewById(R.id.doneButton);
            // Then the button must be full-filled with white:
            doneButton.setBackgroundResource(R.drawable.button_filled);
            doneButton.setTextColor(0xff000000);
        }

        // Update the current permission counter.
        ((TextView) findViewById(R.id.givedPermissionsCounter)).setText(givedItemsCounter + "/" + itemsCounter);  // Set the number of permissions that have been accepted in the permission page.


    }   //...Function that must be called always when the list is populated and when a permission is given or rejected.



    /**
     * The request code and result arrays are not read. Every row is queried again, so a row that
     * changed outside this prompt is updated too. The adapter refresh and the counter run only
     * after all rows are updated.
     */
    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults)
    {



        //-------- Loop and re-check all permissions here.
        //
        for(int a = 0; a < listItemsPermissionsData.size(); a++) { listItemsPermissionsData.get(a).UpdateVariable_isPermissionGuaranteed(Permissions.isPermissionGuaranteed(getApplicationContext(), listItemsPermissionsData.get(a).permissionCodeString)); }
        //...After all verification on the last lines, notify the adapter that changes must be applied here:
        listItemsPermissionsAdapter.notifyDataSetChanged();
        //
        //--------



        //-------- Update the given permissions counter.
        //
        UpdateGivedPermissionsCounter();   //...Update the number of permissions (just for graphical purposes) after a permission request event.
        //
        //--------



    }   // ---- Event triggered after accepting or refusing a permission and after a permission request.



    //...New native class-wide custom 'mold' for an item of the listItemsPermissionsData list. Its appearance and structure may be defined by the user at will later in inside the list item layout:
    public class ListItemPermissionData
    {
        /**
         * The "" defaults mean a row never shows "null" unless a null is assigned to it. This is
         * an inner, non-static class, so each instance holds a reference to the activity.
         */
        public String permissionName = "";
        public String permissionExplanation = "";
        public String permissionCodeString = "";
        public String givePermissionButtonTxt = "";
        public String waitingPermissionNameTxt = "";
        public String givenPermissionNameTxt = "";
        public boolean isPermissionGuaranteed = false;


        /**
         * Used by onRequestPermissionsResult; onCreate assigns the field directly.
         */
        public void UpdateVariable_isPermissionGuaranteed(boolean isThisPermissionGuaranteed) { this.isPermissionGuaranteed = isThisPermissionGuaranteed; }
    }

}
