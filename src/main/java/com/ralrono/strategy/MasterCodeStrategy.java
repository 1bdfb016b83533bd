/*
 * Renders an entry's factory-set codes into an already inflated view: it fills the master code
 * section and, when the entry's model asks for it, the primary code section. Each section gets a
 * label and a container of icons or text. createFactorySetCodesDisplay picks the sections and
 * labels, determineFactorySetCodeLabel takes each label from the model or falls back to a string
 * resource, and addFactorySetCodeView reads the code from the entry's archive map and draws it. A
 * code made only of U, D, L and R becomes arrow icons, and an all-digit code becomes one drawable
 * per digit. Any other code is shown as plain text.
 */
package com.ralrono.strategy;

import android.app.Activity;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralrono.R;
import com.ralrono.datasource.VaultEntry;
import com.ralrono.datasource.VaultEntryModel;

import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * mActivity supplies resources, strings and the context for new views, and mEntry supplies both
 * the model labels and the archive the codes are read from.
 */
public class MasterCodeStrategy {
    protected Activity mActivity;
    protected VaultEntry mEntry;

    public MasterCodeStrategy(Activity activity, VaultEntry entry) {
        this.mActivity = activity;
        this.mEntry = entry;
    }

    /**
     * Nothing is drawn if the view has no master_code_section, and the primary section is only
     * looked up inside that check, so a view holding only a primary section is left untouched.
     */
    public void createFactorySetCodesDisplay(View v) {
        VaultEntryModel modelInfo = mEntry.getModel();

        LinearLayout masterCodeSection = (LinearLayout)v.findViewById(R.id.master_code_section);
        if (masterCodeSection != null) {
            String factorySetCodeText = determineFactorySetCodeLabel(true);
            addFactorySetCodeView(masterCodeSection, factorySetCodeText, "MasterCode");

            LinearLayout primaryCodeSection = (LinearLayout)v.findViewById(R.id.primary_code_section);
            if (primaryCodeSection != null) {
                // The flag is unboxed on the next line, so the model must return a non-null
                // Boolean here.
                Boolean displayPrimaryCode = modelInfo.getDisplayPrimaryCode();
                if (displayPrimaryCode.booleanValue() == true) {
                    String primaryCodeText = determineFactorySetCodeLabel(false);
                    addFactorySetCodeView(primaryCodeSection, primaryCodeText, "PrimaryCode");
                } else {
                    // GONE hides the section and also frees its space in the layout.
                    primaryCodeSection.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Both IDs are looked up inside the given section, so each section passed in must hold its own
     * factorySetCodeLbl and factorySetIconFlexContainer. The key names the archive field, for
     * example "MasterCode".
     */
    public void addFactorySetCodeView(LinearLayout factorySetCodeLayout, String factorySetCodeLabelText, String factorySetCodeKey) {
        TextView factorySetCodeLbl = (TextView)factorySetCodeLayout.findViewById(R.id.factorySetCodeLbl);
        factorySetCodeLbl.setText(factorySetCodeLabelText);
        LinearLayout factorySetCodeIconFlexContainer = (LinearLayout)factorySetCodeLayout.findViewById(R.id.factorySetIconFlexContainer);
        factorySetCodeIconFlexContainer.removeAllViews(); //Removes all views already attached

        // If the archive or the key is missing, the code stays an empty string. String.valueOf
        // lets non-string archive values, such as numbers, be shown too.
        String factorySetCodeString = "";
        Map<String, Object> archive = mEntry.getArchive();
        if (archive != null && archive.get(factorySetCodeKey) != null) {
            factorySetCodeString = String.valueOf(archive.get(factorySetCodeKey));
        }

        // This normalised copy is only used for matching, and the text fallback shows the original
        // string. For example "u d l" becomes "UDL".
        String workingCodeString = factorySetCodeString.toUpperCase(Locale.US).replace(" ", "");
        int codeType = 0;//outcomes are 0=unknown, 1=image, 2=text
        char workingLetter = '\0'; //\0 is char zero

        // Test if it's a code made out of directional characters (if yes, execute block)
        if (StringUtils.containsOnly(workingCodeString, "UDLR") == true) {
            // An empty code also passes containsOnly, so this loop runs zero times, codeType stays
            // 0 and an empty text view is added below. For example "UUD" adds up, up and down
            // icons in that order.
            for (int i = 0; i < workingCodeString.length(); i++) {
                workingLetter = workingCodeString.charAt(i);
                int imageSrcId = 0;
                // Lookup which icon corresponds to the current character in the string
                switch(workingLetter) {
                    case 'U': {
                        imageSrcId = R.drawable.code_up;
                        break;
                    }
                    case 'D': {
                        imageSrcId = R.drawable.code_down;
                        break;
                    }
                    case 'L': {
                        imageSrcId = R.drawable.code_left;
                        break;
                    }
                    case 'R': {
                        imageSrcId = R.drawable.code_right;
                        break;
                    }
                }

                if (imageSrcId == 0) {
                    codeType = 2;
                    break;
                } else {
                    codeType = 1;
                    ImageView imageView = new ImageView(mActivity);
                    imageView.setImageResource(imageSrcId);
                    imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE); //prevents icon stretching
                    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                    imageView.setLayoutParams(lp);
                    // One pixel of right padding keeps neighbouring icons from touching.
                    imageView.setPadding(0, 0, 1, 0);
                    //Position icon view inside container
                    factorySetCodeIconFlexContainer.addView(imageView);
                }
            }
        } else if (StringUtils.isNumeric(workingCodeString) == true) {
            // Each digit is mapped to a drawable named after it, so "407" looks up code_4, code_0
            // and code_7.
            for (int i = 0; i < workingCodeString.length(); i++) {
                workingLetter = workingCodeString.charAt(i);
                String dynamicImageName = String.format("code_%c", workingLetter); // %c inserts the char value into the string
                // getIdentifier returns 0 when no drawable has that name in the app package.
                int imageSrcId = mActivity.getResources().getIdentifier(dynamicImageName, "drawable", "com.ralrono");
                // A digit with no drawable ends the loop with codeType 2, which sends the code to
                // the text fallback below.
                if (imageSrcId == 0) {
                    codeType = 2;
                    break;
                } else {
                    codeType = 1;
                    ImageView imageView = new ImageView(mActivity);
                    imageView.setImageResource(imageSrcId);
                    imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

                    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                    imageView.setLayoutParams(lp);
                    imageView.setPadding(0, 0, 1, 0);
                    //Position icon view inside container
                    factorySetCodeIconFlexContainer.addView(imageView);
                }
            }
        }

        // Text is used when codeType is 0 (empty, or neither letters nor digits) or 2. It shows
        // the original string with its case and spaces kept.
        if (codeType != 1) {
            TextView factorySetCodeValue = new TextView(mActivity);
            factorySetCodeValue.setText(factorySetCodeString);
            factorySetCodeValue.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            factorySetCodeValue.setTypeface(Typeface.DEFAULT);
            factorySetCodeValue.setTextColor(android.graphics.Color.BLACK);
            //Add 5 pixels of extra bottom padding
            factorySetCodeValue.setPadding(factorySetCodeValue.getPaddingLeft(), factorySetCodeValue.getPaddingTop(), factorySetCodeValue.getPaddingRight(), factorySetCodeValue.getPaddingBottom() + 5);
            factorySetCodeIconFlexContainer.addView(factorySetCodeValue);
        }
    }

    /**
     * Passing true reads the master label and passing false reads the primary label. A null label
     * falls back to the shared factorySetCodeLbl string.
     */
    public String determineFactorySetCodeLabel(boolean useMasterLabel) {
        VaultEntryModel modelInfo = mEntry.getModel();

        String modelLabel;
        if (useMasterLabel == true) {
            modelLabel = modelInfo.getMasterCodeLabel();
        } else {
            modelLabel = modelInfo.getPrimaryCodeLabel();
        }

        String factorySetCodeLabel;
        if (modelLabel == null) {
            factorySetCodeLabel = mActivity.getString(R.string.factorySetCodeLbl);
        } else {
            factorySetCodeLabel = modelLabel;
        }
        return factorySetCodeLabel;
    }
}
