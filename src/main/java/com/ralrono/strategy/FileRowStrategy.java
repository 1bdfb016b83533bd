/*
 * Builds one row view for a file attached to a vault entry and gives it a click action. The map
 * overload copies a raw key-value record into a VaultEntryFile and delegates to the main overload.
 * The row shows an icon looked up by name, the filename and the display size. A dirty file opens
 * straight in an external viewer through ACTION_VIEW. Any other file gets the user's credentials
 * appended to its URL and shows a quick-action popup.
 */
package com.ralrono.strategy;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralrono.R;
import com.ralrono.datasource.VaultEntryFile;
import com.ralrono.datasource.VaultModel;
import com.ralrono.util.ErrorHelper;
import com.ralrono.util.VaultHelper;

import java.util.List;
import java.util.Map;

import net.londatiga.android.QuickAction;

public class FileRowStrategy {

  protected Activity mActivity;
  protected ViewGroup mContainer;
  /**
   * Used both as the tracking category for file views and to build the quick-action popup.
   */
  protected int mEntryType;
  
  public FileRowStrategy(Activity activity, int entryType, ViewGroup container) {
    mActivity = activity;
    mContainer = container;
    mEntryType = entryType;
  }

  public LinearLayout createFileRow(Map<String, Object> original, float textSize) {

    VaultEntryFile file  = new VaultEntryFile();
    file.setId((String)original.get("Id"));
    file.setFilename((String)original.get("Filename"));
    file.setContentType((String)original.get("ContentType"));
    file.setIcon((String)original.get("Icon"));
    Double size = (Double)original.get("Size"); 
    file.setSize(size.longValue());
    file.setSizeForDisplay((String)original.get("SizeForDisplay"));
    file.setUrl((String)original.get("Url"));

    return createFileRow(file, textSize);
  }
  
  public LinearLayout createFileRow(final VaultEntryFile file, float textSize) {
    final VaultModel model = VaultModel.getInstance();
    
    LinearLayout row = (LinearLayout)VaultHelper.getLayout(mActivity, 
        R.layout.file_item, 
        mContainer);
    // Read details and display them
    
    String iconResName = file.getIcon();
    // getIdentifier returns 0 when no drawable of that name exists in the package. The value also
    // stays 0 if the lookup throws, so either way the generic icon is used.
    int iconResId = 0;
    try {
      iconResId = mActivity.getResources().getIdentifier(iconResName, 
        "drawable", "com.ralrono");
    } catch (Exception e) {
      Log.e("ProtectedVaultActivity", "could not find icon for " + iconResName, e);
    }
    if (iconResId == 0) {
      iconResId = R.drawable.icon_generic;
    }
    ImageView iconImg = (ImageView)row.findViewById(R.id.fileIcon);
    iconImg.setImageResource(iconResId);
    TextView nameLbl = (TextView) row.findViewById(R.id.fileNameLbl);
    nameLbl.setText(file.getFilename());
    nameLbl.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
    TextView detailsLbl = (TextView) row.findViewById(R.id.fileDetailsLbl);
    StringBuilder details = new StringBuilder();
    String sizeForDisplay = file.getSizeForDisplay();
    // The details line holds only the display size and is empty when the size is absent.
    if (sizeForDisplay != null) {
      details.append(sizeForDisplay);
    }
    detailsLbl.setText(details.toString());
    detailsLbl.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);

    String tempUrl = file.getUrl();

    // Only non-dirty files get credentials. Uri.encode keeps characters such as & or = in the
    // username or token from breaking the query; for example, username "a b" is sent as "a%20b".
    if (!file.isDirty()) {
      tempUrl = tempUrl + "?username="
          + Uri.encode(model.getUsername()) + "&apikey=" + Uri.encode(model.getToken());
    }
    // A final copy is needed because the anonymous listeners below capture it. It is computed once
    // per row, so repeated clicks reuse the same URL and never append the query twice.
    final String url = tempUrl;

    if (file.isDirty()) { // open directly & track actions
      row.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View v) {
          String contentType = file.getContentType();
          Intent intent = new Intent(Intent.ACTION_VIEW);
          intent.setDataAndType(Uri.parse(url), contentType);
          // Checks that some app can open this URL and content type. Calling startActivity with no
          // match would throw ActivityNotFoundException, so an error dialog is shown instead.
          List<ResolveInfo> list = mActivity.getPackageManager().
              queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
          if (list == null || list.size() == 0) {
            ErrorHelper.show(R.string.openErr, mActivity);
          } else { // allow user to view file
            TrackingStrategy trackingStrategy = new TrackingStrategy(mActivity.getApplication());
            trackingStrategy.trackEvent(VaultHelper.getEntryTypeDescription(mActivity, mEntryType),
                "ViewFile", contentType, -1L);
            mActivity.startActivity(intent);
          }
        }
      });
    } else {
      row.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {

          // Stores the credential-bearing URL on the file so the quick-action items act on it.
          file.setUrl(url);
          
          // Display the quick action item
          QuickActionStrategy quickActionStrategy = new QuickActionStrategy(mActivity, mEntryType);
          QuickAction quickAction = quickActionStrategy.createFileQuickAction(file);
          // The popup is anchored to the clicked row.
          quickAction.show(row);
        }
      });
    }
    
    return row;
  }

}
