/*
 * Shows each saved but unsent activity held in MainContainer.arrayListUnsent as a card with its
 * pictures, date and time, bazar and GPS location, plus Submit and Delete buttons. getView builds
 * every card from scratch, sizes it from the screen dimensions, and tags both buttons with the row
 * position. A Submit click uses that position to fetch the record and starts AsyncTaskSubmit when
 * the internet is available. A Delete click asks for confirmation, then removes the record from
 * the list and the database and refreshes MainContainer.unsentArrayAdapter. The list, context and
 * sizes all come from static MainContainer fields, which must be set before this adapter is built.
 */
package com.valletia.ramzanbazar.helper;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.StateListDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valletia.ramzanbazar.R;
import com.valletia.ramzanbazar.model.ClassSavedCommodity;

import java.io.File;
import java.util.Hashtable;

public class ArrayAdapterUnsent extends ArrayAdapter<ClassSavedCommodity> {

    /**
     * Copied once in the constructor; the picture-path branch of getView reads MainContainer's
     * sizes directly instead.
     */
    private int screenHeight = 0;
    private int screenWidth = 0;

    /**
     * Overwritten on every getView call, so these point only at the most recently built row; the
     * click handlers rely on the button tags, not on these fields.
     */
    private LinearLayout linearLayoutPicture = null;
    private TextView textViewDateTime = null;
    private TextView textViewBazar = null;
    private TextView textViewGpsLocation = null;
    private Button buttonSubmit = null;
    private Button buttonDelete = null;

    /**
     * Set by both click handlers and read later by the delete confirmation callback.
     */
    private ClassSavedCommodity objectSaved = null;

    /**
     * Hands ArrayAdapter the same shared list object, so list changes show up after
     * notifyDataSetChanged without copying.
     */
    public ArrayAdapterUnsent() {
        super(MainContainer.context, 0, MainContainer.arrayListUnsent);

        screenWidth = MainContainer.screenWidth;
        screenHeight = MainContainer.screenHeight;
    }

    @Override
    public int getCount() {
        // Reads the shared list directly, so the count follows removals made in
        // buttonDeleteClicked.
        return MainContainer.arrayListUnsent.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ClassSavedCommodity object = MainContainer.arrayListUnsent.get(position);

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call and convertView is not used; attachToRoot is false
        // so the ListView adds the row itself.
        View view = inflater.inflate(R.layout.layout_unsent, parent, false);

        LinearLayout linearLayoutListItem = (LinearLayout) view.findViewById(R.id.linearlayout_list_item);

        linearLayoutPicture = (LinearLayout) view.findViewById(R.id.linearlayout_picture);
        textViewDateTime = (TextView) view.findViewById(R.id.textview_datetime);
        textViewBazar = (TextView) view.findViewById(R.id.textview_bazar);
        textViewGpsLocation = (TextView) view.findViewById(R.id.textview_gps_location);

        buttonSubmit = (Button) view.findViewById(R.id.button_submit);
        buttonDelete = (Button) view.findViewById(R.id.button_delete);

        // Widths are fractions of the screen width: with a width of 1000 the card is 960 wide with
        // 20 margin on each side, filling 1000, and 20 padding leaves 920 inside.
        LinearLayout.LayoutParams paramsLinearLayoutListItem = new LinearLayout.LayoutParams((int) (screenWidth * 0.96),
                LinearLayout.LayoutParams.WRAP_CONTENT);
        paramsLinearLayoutListItem.setMargins((int) (screenWidth * 0.02), (int) (screenWidth * 0.02),
                (int) (screenWidth * 0.02), (int) (screenWidth * 0.02));
        linearLayoutListItem.setPadding((int) (screenWidth * 0.02), (int) (screenWidth * 0.02),
                (int) (screenWidth * 0.02), (int) (screenWidth * 0.02));
        linearLayoutListItem.setLayoutParams(paramsLinearLayoutListItem);

        // Stored picture bytes take priority; the picture folder is read only when saved_picture
        // is null.
        if(object.saved_picture!=null)
        {
            ImageView imageViewPicture = new ImageView(MainContainer.context);
            LinearLayout.LayoutParams paramsImageViewPicture = new LinearLayout.LayoutParams((int) (screenWidth * 0.45),
                    (int) (screenHeight * 0.3));
            paramsImageViewPicture.setMargins((int) (screenWidth * 0.255), (int) (screenWidth * 0.02),
                    (int) (screenWidth * 0.02), 0);
            imageViewPicture.setLayoutParams(paramsImageViewPicture);

            imageViewPicture.setScaleType(ImageView.ScaleType.FIT_XY);
            imageViewPicture.setImageBitmap(Utilities.getImage(object.saved_picture));
            linearLayoutPicture.addView(imageViewPicture);
        }
        else if (object.saved_pictures_path != null && object.saved_pictures_path.length() > 0) {
            Hashtable<Integer, String> pathHashtable = null;
            try {
                pathHashtable = new Hashtable<Integer, String>();
                int fileCount = 0;
                File sdDir = new File(object.saved_pictures_path);
                // mkdir creates the folder if it is missing (one level only) and just returns
                // false when it already exists.
                sdDir.mkdir();
                // listFiles returns null when the path is not a readable directory, which leaves
                // the table empty and adds no images.
                if (sdDir.listFiles() != null) {
                    File sdDirFiles[] = sdDir.listFiles();
                    if (sdDirFiles.length > 0) {
                        for (File singleFile : sdDirFiles) {
                            // Keys run 0 to n-1 in listing order, which File.listFiles does not
                            // promise to sort.
                            pathHashtable.put(fileCount, singleFile.getAbsolutePath());
                            fileCount++;
                        }
                    }
                }

                for (int j = 0; j < pathHashtable.size(); j++) {
                    String filePath = pathHashtable.get(j);

                    ImageView imageView = new ImageView(MainContainer.context);
                    LinearLayout.LayoutParams paramsImageView = new LinearLayout.LayoutParams((int) (MainContainer.screenWidth * 0.45),
                            (int) (MainContainer.screenHeight * 0.3));
                    // The first image gets no left margin; each later one is offset by 2% of the
                    // screen width from the previous one.
                    if (j == 0) {
                        paramsImageView.setMargins(0, (int) (MainContainer.screenHeight * 0.02), 0, 0);
                    } else {
                        paramsImageView.setMargins((int) (MainContainer.screenWidth * 0.02), (int) (MainContainer.screenHeight * 0.02), 0, 0);
                    }
                    imageView.setLayoutParams(paramsImageView);
                    imageView.setImageBitmap(Utilities.ConvertPictureToBitmap(filePath));
                    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    linearLayoutPicture.addView(imageView);
                }
                // With zero or one image the row is shifted right by 25.5% of the screen width,
                // for example 255 of 1000, matching the left margin of the single stored picture
                // above.
                if (pathHashtable.size() < 2) {
                    linearLayoutPicture.setPadding((int) (screenWidth * 0.255), 0, 0, 0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        LinearLayout.LayoutParams paramsTextViewMajor = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        paramsTextViewMajor.setMargins(0, (int) (screenHeight * 0.01), 0, 0);
        textViewDateTime.setLayoutParams(paramsTextViewMajor);

        // The same params object is shared by the bazar and location views, so changing it affects
        // both.
        LinearLayout.LayoutParams paramsTextViewChild = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        paramsTextViewChild.setMargins(0, (int) (screenHeight * 0.01), 0, 0);
        textViewBazar.setLayoutParams(paramsTextViewChild);
        textViewGpsLocation.setLayoutParams(paramsTextViewChild);

        // Each button is 44% of the screen width and 14% of it in height; two buttons plus the 2%
        // gap take 90% of the width.
        LinearLayout.LayoutParams paramsbuttonSubmit = new LinearLayout.LayoutParams(
                (int) (screenWidth * 0.44), (int) (screenWidth * 0.14));
        paramsbuttonSubmit.setMargins(0, (int) (screenHeight * 0.02),
                (int) (screenWidth * 0.02), (int) (screenHeight * 0.02));
        buttonSubmit.setLayoutParams(paramsbuttonSubmit);

        LinearLayout.LayoutParams paramsbuttonDelete = new LinearLayout.LayoutParams(
                (int) (screenWidth * 0.44), (int) (screenWidth * 0.14));
        paramsbuttonDelete.setMargins(0, (int) (screenHeight * 0.02), 0,
                (int) (screenHeight * 0.02));
        buttonDelete.setLayoutParams(paramsbuttonDelete);

        StateListDrawable statesbuttonSubmit = new StateListDrawable();
        // The pressed state must be added before the empty state set, because an empty set matches
        // every state and later entries would never be reached.
        statesbuttonSubmit.addState(new int[] { android.R.attr.state_pressed },
                parent.getResources().getDrawable(R.drawable.submitoffstate));
        statesbuttonSubmit.addState(new int[] {}, parent.getResources().getDrawable(
                R.drawable.submitorignal));

        StateListDrawable statesbuttonDelete = new StateListDrawable();
        statesbuttonDelete.addState(new int[] { android.R.attr.state_pressed },
                parent.getResources().getDrawable(R.drawable.deleteoffstate));
        statesbuttonDelete.addState(new int[] {}, parent.getResources().getDrawable(
                R.drawable.deleteorignal));

        buttonSubmit.setBackgroundDrawable(statesbuttonSubmit);
        buttonDelete.setBackgroundDrawable(statesbuttonDelete);

        textViewDateTime.setText(object.saved_datetime);
        textViewBazar.setText(object.saved_bazar);
        textViewGpsLocation.setText(object.saved_location);

        // A blank or whitespace-only date hides just its text view; the bazar and location cases
        // below hide the parent row, which must be a LinearLayout in layout_unsent.
        if (object.saved_datetime.trim().length() == 0)
        {
            textViewDateTime.setVisibility(View.GONE);
        }
        if (object.saved_bazar.trim().length() == 0)
        {
            ((LinearLayout)textViewBazar.getParent()).setVisibility(View.GONE);
        }
        if (object.saved_location.trim().length() == 0)
        {
            ((LinearLayout)textViewGpsLocation.getParent()).setVisibility(View.GONE);
        }

        // The position is stored as an Integer and read back with parseInt on its string form in
        // the click handlers.
        buttonSubmit.setTag(position);
        buttonDelete.setTag(position);

        buttonSubmit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                buttonSubmitClicked(v);
            }
        });

        buttonDelete.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                buttonDeleteClicked(v);
            }
        });

        return view;
    }

    /**
     * Does nothing besides showing an error dialog when there is no connection; otherwise it hands
     * the tagged record to AsyncTaskSubmit with the unsent-activity code and a null third
     * argument.
     */
    public void buttonSubmitClicked(View v) {
        if (MainContainer.isInternetAvailable()) {
            int index = Integer.parseInt(v.getTag().toString());
            objectSaved = MainContainer.arrayListUnsent.get(index);
            final AsyncTaskSubmit asyncTaskSubmit = new AsyncTaskSubmit(Constants.CC_UNSENT_ACTIVTY, objectSaved, null);
            asyncTaskSubmit.execute((Void) null);
        } else {
            showDialog("Error! Internet not available. Please Connect to internet and Try Again");
        }
    }

    /**
     * The record is looked up at click time, but it is removed only if the user answers Yes.
     */
    public void buttonDeleteClicked(View v) {
        int index = Integer.parseInt(v.getTag().toString());
        objectSaved = MainContainer.arrayListUnsent.get(index);
        new AlertDialog.Builder(MainContainer.context)
                .setTitle("Delete Activity")
                .setMessage("Are you sure you want to delete this Activity?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Removes the record from memory first, then deletes its row by saved_id,
                        // then refreshes the shared adapter so the card disappears.
                        MainContainer.arrayListUnsent.remove(objectSaved);
                        MainContainer.Database.DeleteActivity(objectSaved.saved_id);
                        MainContainer.unsentArrayAdapter.notifyDataSetChanged();
                        showDialog("Activity Deleted Successfully");
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    // No only closes the dialog and leaves the record in the list and the
                    // database.
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).show();
    }

    /**
     * Shows a message with a single Okay button that only closes the dialog.
     */
    void showDialog(String strMessage) {
        new AlertDialog.Builder(MainContainer.context)
                .setMessage(strMessage)
                .setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).show();
    }
}
