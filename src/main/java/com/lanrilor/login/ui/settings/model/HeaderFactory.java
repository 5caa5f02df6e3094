/*
 * Builds the settings header list. It holds a single category view with two rows, an account row
 * and an upgrade row, and each row's key is set to a fragment class name.
 */
package com.lanrilor.login.ui.settings.model;

import android.content.Context;
import android.text.TextUtils;

import com.lanrilor.core.Drawables;
import com.lanrilor.core.ResourceIdsR;
import com.lanrilor.login.ui.settings.UpgradeFragment;
import com.lanrilor.login.ui.settings.info.InfoFragment;
import com.lanrilor.login.ui.settings.views.SdkHeaderCategoryView;
import com.lanrilor.sdk.context.awsdkcontext.SDKDataModel;
import com.lanrilor.sdk.context.awsdkcontext.SDKDataModelImpl;

import java.util.ArrayList;
import java.util.List;

public class HeaderFactory {

    public static List<SdkHeaderCategoryView> createHeaders( Context ctx ) {
        // The capacity hint of 1 matches the one category view added below.
        List<SdkHeaderCategoryView> headers = new ArrayList<>( 1 );
        SdkHeaderCategoryView categoryView = new SdkHeaderCategoryView( ctx );
        categoryView.setBottomShadowVisibility(true);
        categoryView.setTopShadowVisibility(false);
        categoryView.setTitle(ResourceIdsR.accountCategoryTitle);

        List<CustomHeader> customHeaderList = new ArrayList<>(2);
        //Account Management Section
        final CustomHeader accountHeader = new CustomHeader();
        final SDKDataModel sdkDataModel = new SDKDataModelImpl(ctx);
        // The title is the stored email, or the default account string when the email is null or
        // empty.
        accountHeader.setTitle(TextUtils.isEmpty(sdkDataModel.getEmail()) ? ctx.getString(ResourceIdsR.defaultAccountTitle) : sdkDataModel.getEmail());
        accountHeader.iconRes = Drawables.iconAccount;
        accountHeader.setKey(InfoFragment.class.getName());
        customHeaderList.add(accountHeader);

        // upgrade
        final CustomHeader header2 = new CustomHeader();
        // Uses titleRes, so getTitle resolves the string from resources when the row is displayed.
        header2.titleRes = ResourceIdsR.upgradeTitle;
        header2.iconRes = Drawables.iconUpgrade;
        header2.setKey(UpgradeFragment.class.getName());
        customHeaderList.add(header2);

        categoryView.setCustomHeadersList(customHeaderList);

        headers.add( categoryView );
        return headers;
    }
}
