/*
 * Acts on a link tapped in a record page, reading everything it needs from keys in the message's
 * data bundle. The navigation type picks the first branch: section and crosslink types do nothing
 * here, recently viewed opens the record chooser, and audio or video start playback. Any other
 * type is resolved by checking bundle keys in a fixed order: image, Medline citation, purchase
 * action, web link, mail, phone, favorite notice, then a glimpse or search record. Only the first
 * key found is acted on. All work goes through the shared record activity.
 */
package com.quanetix.android.ubca;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.widget.Toast;

import com.quanetix.android.ubca.billing.InAppAction;
import com.quanetix.android.ubca.billing.InAppBilling;
import com.quanetix.android.ubca.category.ContentCategory;
import com.quanetix.android.ubca.category.MedlineCategory;
import com.quanetix.android.ubca.medline.Citation;
import com.quanetix.android.ubca.record.Record;
import com.quanetix.android.ubca.record.WebRecord;
import com.quanetix.android.ubca.utility.AppSettings;
import com.quanetix.android.ubca.view.BundleKey;
import com.quanetix.android.ubca.view.ContentPageHelper;

import java.text.ParseException;

final class RecordLinkHandler implements Handler.Callback
{

   private RecordActivity activity;

   RecordLinkHandler(RecordActivity activity)
   {
      this.activity = activity;
   }

   @Override
   public final boolean handleMessage(Message msg)
   {
      Bundle bundle = msg.getData();
      // The navigation type read from the bundle chooses the branch. Each kind of link keeps its
      // payload under its own key in the same bundle.
      switch (ContentPageHelper.getNavigationType(bundle)) {
         // Section and crosslink types reach break without doing anything in this callback.
         case sections:
         case crosslinks:
            break;
            
         case recently_viewed:
            RecordActivity.showRecordViewDialog(activity);
            break;

         case audio_media_player:
            String mediaUrl = bundle.getString(BundleKey.AUDIO_MEDIA_URL.name());
            activity.playAudio(mediaUrl);
            break;

         case video_media_player:
            // The video URL goes to the video screen as the url extra. The intent variable
            // declared here is reused by the branches below.
            Intent intent = new Intent();
            intent.setClass(activity, VideoActivity.class);
            intent.putExtra(
               ExtraKey.url.name(),
               bundle.getString(BundleKey.VIDEO_MEDIA_URL.name()));
            activity.startActivity(intent);
            break;

         default:
            // An image link wins over every other key that may be in the same bundle, because it
            // is checked first.
            String[] imageLinkInfo = bundle.getStringArray(BundleKey.IMAGE_LINK_INFO.name());
            if (imageLinkInfo != null) {
               intent = new Intent();
               intent.setClass(activity, ImageActivity.class);
               intent.putExtra(ExtraKey.image_link_info.name(), imageLinkInfo);
               activity.startActivity(intent);

            } else {
               String citationString = bundle.getString(BundleKey.MEDLINE_LINK.name());
               if (citationString != null) {
                  MedlineCategory category;
                  try {
                     // A Medline category is built from the activity. If its code is -1, the tap
                     // has no effect.
                     category = new MedlineCategory(activity);
                     if (category.getCode() != -1) {
                        // The citation string is parsed here. A ParseException is only printed, so
                        // a citation that cannot be parsed also leaves the screen unchanged.
                        Citation citation = new Citation(citationString, (byte) 0);
                        intent = new Intent();
                        // Tablets open the Medline screen and phones open the search results
                        // screen. Both use request code 1, so the result comes back to this
                        // activity.
                        intent.setClass(activity, activity.isTabletFlag() ? MedlineActivity.class : MedlineSearchResultsActivity.class);
                        intent.putExtra(ExtraKey.medline_citation.name(), citation);
                        intent.putExtra(ExtraKey.category.name(), category);
                        activity.startActivityForResult(intent, 1);
                     }
                  } catch (ParseException e) {
                     e.printStackTrace();
                  }
               
               } else {
                  // If the BUY_ACTION key is missing, this is null and the check moves on to web
                  // links.
                  InAppAction buyAction = (InAppAction) bundle.getParcelable(BundleKey.BUY_ACTION.name());
                  if (buyAction != null) {
                  
                     // Hand the purchase action back to the caller and
                     // close this screen.
                     intent = new Intent();
                     intent.putExtra(ExtraKey.iap_buy.name(), buyAction);
                     activity.setResult(Activity.RESULT_FIRST_USER, intent);
                     activity.finish();

                  } else {
                     String webLink = bundle.getString(BundleKey.WEB_LINK.name());
                     String internalWebLink = bundle.getString(BundleKey.INTERNAL_WEB_LINK.name());
                     // External and internal web links share the connectivity check. When both are
                     // present, the external link is used.
                     if (webLink != null || internalWebLink != null) {
                        RecordActivity activity = this.activity;
                        int connection = UBActivity.getNetworkType(activity);
                        // A network type of -1 counts as no connection, so the no-connection
                        // dialog is shown and nothing loads.
                        if (connection == -1) {
                           this.activity.showDialog(DialogId.no_connection.ordinal());
                        } else {
                           if (webLink != null) {
                              InAppBilling.launchWeb(webLink, activity);
                           } else {
                              // An internal link is shown inside the record view as a web record.
                              // It takes its category and title from the record now on screen.
                              Record currentRecord = this.activity.recordView.getCurrentRecord();
                              WebRecord webRecord = new WebRecord(
                                 internalWebLink, 
                                 (ContentCategory) currentRecord.getCategory(activity), 
                                 currentRecord.getTitle(activity));
                        
                              this.activity.recordView.showRecord(webRecord);
                           }
                        }
                     
                     } else {
                        // A mail link is tried only when no web link of either kind is present.
                        String mailLink = bundle.getString(BundleKey.MAILTO.name());
                        if (mailLink != null) {
                           UBActivity.sendMailFromUrl(mailLink, this.activity);
                        
                        } else {
                           String phoneLink = bundle.getString(BundleKey.PHONE.name());
                           if (phoneLink != null) {
                              UBActivity.dialPhone(phoneLink, this.activity);
                           
                           } else {
                              String favoriteTitle = bundle.getString(BundleKey.FAVORITE_ADDED.name());
                              if (favoriteTitle != null) {
                                 // The message text depends on whether the creator id equals the
                                 // literal CQfd. The toast shows the favorite's title followed by
                                 // that message, centred on screen.
                                 boolean isCqfd = AppSettings.getCreatorId(this.activity).equals("CQfd");
                                 Toast toast = Toast.makeText(this.activity, 
                                    favoriteTitle + 
                                    " " + 
                                    this.activity.getString(isCqfd ? R.string.added_to_favs_msg_cqfd : R.string.added_to_favs_msg_default), 
                                    Toast.LENGTH_SHORT);
                                 toast.setGravity(Gravity.CENTER, 0, 0);
                                 toast.show();
                              
                              } else {
                                 // The record to show comes in msg.obj, not in the bundle. Both
                                 // flags read as false when their keys are absent.
                                 boolean fromGlimpse = bundle.getBoolean(BundleKey.GLIMPSE_LINK.name());
                                 boolean fromSearchBox = bundle.getBoolean(BundleKey.SEARCH_LINK.name());
                                 Record record = (Record) msg.obj;
                                 // For a glimpse link, any popup that is still showing is
                                 // dismissed before the record opens.
                                 if (fromGlimpse) {
                                    if (this.activity.popupDialog != null) {
                                       if (this.activity.popupDialog.isShowing()) {
                                          this.activity.popupDialog.dismiss();
                                       }
                                    }
                                 }
                                 // If neither flag is set, the message is dropped without any
                                 // action.
                                 if (fromSearchBox || fromGlimpse) {
                                    this.activity.recordView.showRecord(record);
                                 }
                              }
                           }
                        }
                     }
                  }
               }     
            }
      }
      // Returning false lets the owning Handler run its own handleMessage as well.
      return false;
   }
}
