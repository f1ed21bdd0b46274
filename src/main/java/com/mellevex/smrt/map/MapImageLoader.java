/*
 * Builds the names and places of the route map image. getMapResource supplies a fixed file prefix
 * and a postfix from a string resource, and the other methods join these, with or without a
 * language code, into an asset stream, an external storage path or a file name.
 */
package com.mellevex.smrt.map;

import android.content.Context;
import android.content.res.Resources;

import com.mellevex.model.StationTag;
import com.mellevex.smrt.R;
import com.mellevex.smrt.model.StringPair;
import com.mellevex.smrt.util2.StorageUtils;
import com.mellevex.smrt.util.LocaleUtil;

import java.io.IOException;
import java.io.InputStream;

public class MapImageLoader {

    /**
     * Switches the app locale to lang unless lang is "default", in which case the current language
     * is used instead. The asset is opened only if the resources then report lang as current;
     * otherwise the caller gets null.
     */
    public static InputStream openMapStream(Context context, StationTag station, String lang) throws IOException {
        if (!lang.equals("default")) {
            LocaleUtil.setLocale(context, lang);
        }
        else lang = LocaleUtil.getCurrentLanguage();

        if (LocaleUtil.isCurrentLanguage(context.getResources(), lang)) {
            return openDefaultMapStream(context, station);
        }
        else {
            return null;
        }
    }

    /**
     * Opens prefix + ".jpg" from the assets, with no language part; a missing asset throws
     * IOException.
     */
    public static InputStream openDefaultMapStream(Context context, StationTag station) throws IOException {
        StringPair res = MapImageLoader.getMapResource(context, station);
        String mapFileName = res.getFirst() + ".jpg";

        return context.getAssets().open(mapFileName);
    }

    /**
     * Puts "_en_", "_ja_" or "_zh_" between prefix and postfix under the external directory, and
     * any other language falls back to "_en_".
     */
    public static String getMapPath(Context context, StationTag station, String language, boolean isMutliTask) {
        StringPair res = MapImageLoader.getMapResource(context, station);
        String path = StorageUtils.getExternalDirPath(context);

        String filePrefix = res.getFirst();
        String filePostfix = res.getSecond();

        if (language.equals("en")) {
            path += filePrefix + "_en_" + filePostfix;
        }
        else if (language.equals("ja")) {
            path += filePrefix + "_ja_" + filePostfix;
        }
        else if (language.equals("zh")) {
            path += filePrefix + "_zh_" + filePostfix;
        }
        else {
            path += filePrefix + "_en_" + filePostfix;
        }

        return path +  ".jpg";
    }

    /**
     * Uses "ko" when isKorean is set, otherwise the supported device language; for example, "ja"
     * gives prefix + "_ja_" + postfix + ".jpg".
     */
    public static String getMapFileName(Context context, StationTag station, boolean isKorean) {
        String filePrefix;
        if (isKorean) filePrefix = "ko";
        else filePrefix = LocaleUtil.findSupportedLanguage(context);
        StringPair res = MapImageLoader.getMapResource(context, station);

        return res.getFirst() + "_" + filePrefix + "_" + res.getSecond() + ".jpg";
    }

    public static StringPair getMapResource(Context context, StationTag station) {
        Resources res = context.getResources();
        String filePrefix;
        String filePostfix;

        filePrefix = "train_system_map_2016";
        filePostfix = res.getString(R.string.app_route_map);
        return new StringPair(filePrefix, filePostfix);
    }

}
