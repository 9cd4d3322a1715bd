/*
 * Shows a full-screen dialog where the user types text, picks a text color and picks one of a
 * fixed list of asset fonts, then reports the typeface, text and color to a listener.
 * newInstanceAndShow puts the starting text and color into the arguments bundle, and onViewCreated
 * reads them back after wiring both pickers. The pickers write into selectedFontPath, colorCode
 * and the EditText's typeface and color, and the Done button reads those values back. The caller
 * has to set listener: without it, font taps change nothing and Done only dismisses the dialog.
 */
package app.addtext;

import app.adapters.ColorPickerAdapter;
import app.adapters.FontAdapter;
import app.adapters.RecyclerGestureListener;
import app.emoticon.KeyboardUtils;
import app.emoticon.ShowKeyboardTask;
import app.ui.AppPrefs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alravio.withu.R;
import com.alravio.withu.application.WITHU;

import java.util.ArrayList;
import java.util.List;

public class AddTextDialog extends DialogFragment {
  public static final String TAG = AddTextDialog.class.getSimpleName();
  public EditText editText;
  public TextView doneTextView;
  public TextView fontTextView;
  /**
   * Current text color, first taken from the "extra_color_code" argument, then replaced by each
   * color pick, and passed to the listener on Done.
   */
  public int colorCode;
  /**
   * Read only inside click handlers, so the caller can set it on the fragment returned by
   * newInstanceAndShow.
   */
  public OnTextDoneListener listener;
  public RecyclerView fontRecycler;
  public FontAdapter fontAdapter;
  public List<String> fontNames;
  /**
   * Starts false, so the first tap on the font button shows the picker.
   */
  public boolean fontPickerOpen=false;
  /**
   * Asset path of the chosen font; it starts as the saved "selected_font" value, or else the first
   * entry of fontNames, and is saved to prefs under "selected_font" when Done succeeds.
   */
  public String selectedFontPath="fonts/beyond_wonderland.ttf";
  /**
   * Show dialog with provided text and text color
   *
   * @param activity activity
   */
  public static AddTextDialog newInstanceAndShow(AppCompatActivity activity, String text, int colorCode) {
    // These keys must match the ones read back in onViewCreated.
    Bundle args = new Bundle();
    args.putString("extra_input_text", text);
    args.putInt("extra_color_code", colorCode);

    AddTextDialog fragment = new AddTextDialog();
    fragment.setArguments(args);
    fragment.show(activity.getSupportFragmentManager(), TAG);
    return fragment;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    return inflater.inflate(R.layout.add_text_dialog, container, false);
  }

  @Override
  public void onStart() {
    super.onStart();
    Dialog dialog = getDialog();
    if (dialog != null) {
      // The dialog's window exists once onStart runs; stretching it to MATCH_PARENT and clearing
      // its background lets the inflated layout fill the screen.
      dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
      dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    editText = view.findViewById(R.id.add_text_edit_text);
    InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
    doneTextView = view.findViewById(R.id.add_text_done_tv);
   fontTextView=view.findViewById(R.id.add_font_tv);
   fontRecycler=view.findViewById(R.id.fontRecycler);
    // List order sets the picker positions, and the position passed to onItemClick indexes this
    // same list.
    fontNames=new ArrayList<String>();

    fontNames.add("fonts/beyond_wonderland.ttf");
    fontNames.add("fonts/biorhyme.ttf");
    fontNames.add("fonts/blackopsone.ttf");
    fontNames.add("fonts/bungee.ttf");
    fontNames.add("fonts/creepster.ttf");
    fontNames.add("fonts/ewert.ttf");
    fontNames.add("fonts/fruktur.ttf");
    fontNames.add("fonts/gravitasone.ttf");
    fontNames.add("fonts/monoton.ttf");
    fontNames.add("fonts/rubik.ttf");
    fontAdapter=new FontAdapter(fontNames,getActivity());
    LinearLayoutManager linearLayoutManager=new LinearLayoutManager(getActivity(),LinearLayoutManager.HORIZONTAL,false);
    fontRecycler.setLayoutManager(linearLayoutManager);
    fontRecycler.setItemAnimator(new DefaultItemAnimator());
    fontRecycler.setAdapter(fontAdapter);
    fontRecycler.addOnItemTouchListener(
            new RecyclerGestureListener(getActivity(),fontRecycler, new RecyclerGestureListener.ItemClickListener() {
              @Override
              public void onItemClick(View view, int position) {
                // Ignores positions outside the list; with ten fonts, a click reported for
                // position 10 does nothing.
                if(!fontNames.isEmpty() && position <fontNames.size()){
                  // A font tap is applied only while a listener is set, so with no listener the
                  // typeface and selectedFontPath stay unchanged.
                  if(listener!=null){
                    selectedFontPath=fontNames.get(position);
                    Typeface fontFromAsset = Typeface.createFromAsset(getActivity().getAssets(), selectedFontPath);
                    if (null != fontFromAsset) {
                      editText.setTypeface(fontFromAsset);

                    }
                  }
                }
              }

              @Override
              public void onItemLongClick(View view, int position) {

              }
            })
    );
    // Toggles the font picker and highlights the font button accordingly
    fontTextView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        GradientDrawable drawable=(GradientDrawable)fontTextView.getBackground();
        if(fontPickerOpen){
          fontRecycler.setVisibility(View.GONE);
          // Closed state uses a 2-pixel blue stroke and open state a 3-pixel white one, changing
          // the stroke on the button's existing GradientDrawable.
          drawable.setStroke(2,Color.BLUE);
          fontPickerOpen=false;
        }else{
          fontRecycler.setVisibility(View.VISIBLE);
          drawable.setStroke(3,Color.WHITE);
          fontPickerOpen=true;
        }
      }
    });
    // The bundled default font is loaded from the application instance's assets and is used
    // whenever nothing was saved under "selected_font".
    Typeface fontFromAsset = Typeface.createFromAsset(WITHU.getInstance().getAssets(), "fonts/beyond_wonderland.ttf");
    String fontTypeString=AppPrefs.getStringPrefOrNull("selected_font");
    Typeface fontforUser=fontFromAsset;
    // A saved path such as "fonts/rubik.ttf" replaces the default and becomes selectedFontPath, so
    // Done saves it again unless another font is tapped.
    if(fontTypeString!=null){
      fontforUser = Typeface.createFromAsset(WITHU.getInstance().getAssets(), fontTypeString);
      selectedFontPath=fontTypeString;
    }
    editText.setTypeface(fontforUser);
    RecyclerView colorPickerRecyclerView = view.findViewById(R.id.add_text_color_picker_recycler_view);
    LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
    colorPickerRecyclerView.setLayoutManager(layoutManager);
    colorPickerRecyclerView.setHasFixedSize(true);
    ColorPickerAdapter colorPickerAdapter = new ColorPickerAdapter(getActivity());
    // Each pick updates both the field reported on Done and the EditText's visible color.
    colorPickerAdapter.listener = new ColorPickerAdapter.OnColorSelectedListener() {
      @Override
      public void onColorSelected(int colorCode) {
        AddTextDialog.this.colorCode = colorCode;
        editText.setTextColor(colorCode);
      }
    };
    colorPickerRecyclerView.setAdapter(colorPickerAdapter);
    // A missing "extra_color_code" key gives getInt's default of 0.
    editText.setText(getArguments().getString("extra_input_text"));
    colorCode = getArguments().getInt("extra_color_code");
    editText.setTextColor(colorCode);


    // Posts ShowKeyboardTask on the EditText after 100 ms instead of running it during setup.
    editText.postDelayed(new ShowKeyboardTask(editText), 100);
    doneTextView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        KeyboardUtils.hideKeyboardLater(editText);
        AddTextDialog.this.dismiss();
        // Text and typeface are read after dismiss from the EditText object the fragment still
        // holds.
        String inputText = editText.getText().toString();
        Typeface choosedFont=editText.getTypeface();
        // With empty text or no listener, nothing is saved or reported, so the font choice is
        // stored only together with a successful report.
        if (!TextUtils.isEmpty(inputText) && listener != null) {
          AppPrefs.putStringPref("selected_font",selectedFontPath);
          listener.onTextDone(choosedFont,inputText, colorCode);
        }
      }
    });
  }

  /**
   * Receives the typeface taken from the EditText, the entered text and the chosen color when Done
   * succeeds.
   */
  public interface OnTextDoneListener {
    void onTextDone(Typeface typeface,String inputText, int colorCode);
  }

}
