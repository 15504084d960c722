/*
 * Turns a link tap reported by a content page into an action. ContentPageHelper.getNavigationType
 * reads the message's Bundle: section and crosslink taps do nothing, recently viewed refreshes the
 * options menu, and audio or video plays a URL. Any other type is checked against a fixed order of
 * Bundle keys: image, MEDLINE link, purchase, web link, mail, phone, favorite added, favorite
 * removed. The first key found decides the action. When none is present, msg.obj is taken as the
 * Record to open, and the activity's recordView, indexPanel, deckController and fromIndexSearch
 * fields decide where it goes.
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
import com.quanetix.android.ubca.category.Category;
import com.quanetix.android.ubca.category.ContentCategory;
import com.quanetix.android.ubca.category.MedlineCategory;
import com.quanetix.android.ubca.medline.Citation;
import com.quanetix.android.ubca.record.Record;
import com.quanetix.android.ubca.record.WebRecord;
import com.quanetix.android.ubca.utility.AppSettings;
import com.quanetix.android.ubca.view.BundleKey;
import com.quanetix.android.ubca.view.ContentPageHelper;

import java.text.ParseException;

final class LinkClickHandler implements Handler.Callback {

    private IndexAndRecActivity activity;

    LinkClickHandler(IndexAndRecActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean handleMessage(Message msg) {
        Bundle data = msg.getData();

        switch (ContentPageHelper.getNavigationType(data)) {

            // Section and crosslink taps need no action here.
            case sections:
                break;

            case crosslinks:
                break;

            case recently_viewed:
                activity.refreshOptionsMenu();
                break;

            // Audio and video both go to playMedia; only the Bundle key that holds the URL
            // differs.
            case audio_media_player:
                String audioUrl = data.getString(BundleKey.AUDIO_MEDIA_URL.name());
                activity.playMedia(audioUrl);
                break;

            case video_media_player:
                String videoUrl = data.getString(BundleKey.VIDEO_MEDIA_URL.name());
                activity.playMedia(videoUrl);
                break;

            default:
                // A missing key reads as null, so each check below tests for one kind of link and
                // the first one present ends the switch.
                String[] imageLinkInfo = data.getStringArray(BundleKey.IMAGE_LINK_INFO.name());
                if (imageLinkInfo != null) {
                    // User wants to see large version of the displayed image
                    Intent i = new Intent();
                    i.setClass(activity, ImageActivity.class);
                    i.putExtra(ExtraKey.image_link_info.name(), imageLinkInfo);
                    activity.startActivity(i);
                    break;
                }

                String medlineLink = data.getString(BundleKey.MEDLINE_LINK.name());
                if (medlineLink != null) {
                    // User wants to see the linked MEDLINE citation
                    Citation medlineCitation = null;
                    try {
                        MedlineCategory cat = new MedlineCategory(activity);
                        // When the MEDLINE category's code is -1, nothing opens and the branch
                        // still ends the switch.
                        if (cat.getCode() != -1) {
                            // The link string is parsed into a Citation here; a ParseException
                            // skips the launch.
                            medlineCitation = new Citation(medlineLink, (byte) 0);
                            Intent intent = new Intent();
                            intent.setClass(activity, MedlineActivity.class);
                            intent.putExtra(ExtraKey.medline_citation.name(), medlineCitation);
                            intent.putExtra(ExtraKey.category.name(), cat);
                            // Request code 1 sets this launch apart from the code 0 used for the
                            // other screens.
                            activity.startActivityForResult(intent, 1);
                        }
                    } catch (ParseException e) {
                        // A link that fails to parse only prints its stack trace; no screen opens
                        // and the break below is still reached.
                        e.printStackTrace();
                    }
                    break;
                }

                InAppAction buyAction = data.getParcelable(BundleKey.BUY_ACTION.name());
                if (buyAction != null) {
                    // User wants to buy an item
                    Intent i = new Intent();
                    i.putExtra(ExtraKey.iap_buy.name(), buyAction);
                    // No purchase happens here: the InAppAction goes back to the calling activity
                    // under iap_buy with RESULT_FIRST_USER, and this activity finishes.
                    activity.setResult(Activity.RESULT_FIRST_USER, i);
                    activity.finish();
                    break;
                }

                String linkUrl = data.getString(BundleKey.WEB_LINK.name());
                String internalLinkUrl = data.getString(BundleKey.INTERNAL_WEB_LINK.name());
                if (linkUrl != null || internalLinkUrl != null) {
                    // User wants to see the web address linked from the displayed link
                    boolean haveInternet = UBActivity.getNetworkType(activity) != -1;
                    if (!haveInternet) {
                        activity.showDialog(DialogId.no_connection.ordinal());
                        break;
                    }
                    // When both web keys are set, the external WEB_LINK wins over the internal
                    // one.
                    if (linkUrl != null) {
                        // External URL
                        InAppBilling.launchWeb(linkUrl, activity);
                    } else {
                        // Internal URL
                        if (activity.recordView == null) {
                            InAppBilling.launchWeb(internalLinkUrl, activity);
                        } else {
                            // An internal link is shown inside the record view as a WebRecord that
                            // keeps the current record's category and title. That category must be
                            // a ContentCategory, or the cast throws ClassCastException.
                            Record r = activity.recordView.getCurrentRecord();
                            Category c = r.getCategory(activity);
                            Record webRecord = new WebRecord(
                                    internalLinkUrl, (ContentCategory) c, r.getTitle(activity));
                            activity.recordView.showRecord(webRecord);
                        }
                    }
                } else {
                    String mailTo = data.getString(BundleKey.MAILTO.name());
                    if (mailTo != null) {
                        UBActivity.sendMailFromUrl(mailTo, activity);
                    } else {
                        String phoneNumber = data.getString(BundleKey.PHONE.name());
                        if (phoneNumber != null) {
                            UBActivity.dialPhone(phoneNumber, activity);
                        } else {
                            // This line runs for a favorite added, a favorite removed and a page
                            // link alike, so the index panel is refreshed in all three cases.
                            activity.indexPanel.update();
                            String favAddedResult = data.getString(BundleKey.FAVORITE_ADDED.name());
                            if (favAddedResult != null) {
                                String addedMsg;
                                // The confirmation text depends on the creator id. With
                                // FAVORITE_ADDED holding "Aspirin", the toast reads "Aspirin "
                                // followed by the chosen string.
                                if (AppSettings.getCreatorId(activity).equals("CQfd")) {
                                    addedMsg = activity.getString(R.string.added_to_favs_msg_cqfd);
                                } else {
                                    addedMsg = activity.getString(R.string.added_to_favs_msg_default);
                                }
                                favAddedResult += " " + addedMsg;
                                Toast toast = Toast.makeText(activity, favAddedResult, Toast.LENGTH_SHORT);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                            } else {
                                String favRemovedResult = data.getString(BundleKey.FAVORITE_REMOVED.name());
                                // A FAVORITE_REMOVED value leads only to the panel refresh above,
                                // with no toast.
                                if (favRemovedResult == null) {
                                    // The user wants to open a page link
                                    Record selectedRecord = (Record) msg.obj;
                                    Category category = selectedRecord.getCategory(activity);
                                    // When a deck controller exists, the link opens in a new
                                    // IndexAndRecActivity with the top back button enabled.
                                    // Otherwise displayRecording gets the record's category, or
                                    // null when the tap follows an index search.
                                    if (activity.deckController != null) {
                                        // Open the linked record in a new activity
                                        Intent i = new Intent();
                                        i.setClass(activity, IndexAndRecActivity.class);
                                        i.putExtra(ExtraKey.record.name(), selectedRecord);
                                        i.putExtra(ExtraKey.enable_top_back.name(), true);
                                        activity.startActivityForResult(i, 0);
                                    } else {
                                        activity.displayRecording(activity.fromIndexSearch ? null : category, null);
                                    }
                                    // The flag is reset after one use, so only the first link
                                    // after a search submitted through SearchSubmitHandler drops
                                    // the category.
                                    activity.fromIndexSearch = false;
                                    boolean isGlimpseLink = data.getBoolean(BundleKey.GLIMPSE_LINK.name());
                                    if (isGlimpseLink) {
                                        if (activity.glimpseDialog != null && activity.glimpseDialog.isShowing()) {
                                            activity.glimpseDialog.dismiss();
                                        }
                                    }
                                    boolean isSearchLink = data.getBoolean(BundleKey.SEARCH_LINK.name());
                                    // Links from search results or the glimpse dialog are also
                                    // shown in the current record view, when one exists.
                                    if ((isSearchLink || isGlimpseLink) && activity.recordView != null) {
                                        activity.recordView.showRecord(selectedRecord);
                                    }
                                }
                            }
                        }
                    }
                }
        }
        return false;
    }
}
