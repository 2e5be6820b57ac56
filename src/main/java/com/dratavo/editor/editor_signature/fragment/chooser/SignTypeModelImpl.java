/*
 * Works out which add buttons appear, the image gallery always getting image alone.
 */
package com.dratavo.editor.editor_signature.fragment.chooser;

import com.dratavo.editor.editor_signature.GalleryUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SignTypeModelImpl implements SignTypeContract.SignTypeModel {

    @Override
    public List<String> getTypes(GalleryUtils.LaunchType launchType, String[] subtypes) {
        List<String> types = new ArrayList<>();
        if (launchType == GalleryUtils.LaunchType.IMAGE) {
            types.add(SignTypeContract.IMAGE);
            return types;
        }
        List<String> allowed = subtypes == null ? null : Arrays.asList(subtypes);
        for (String type : new String[]{SignTypeContract.DRAW, SignTypeContract.TEXT, SignTypeContract.IMAGE}) {
            // An empty array counts as no limit, like null. The order is the fixed draw, text,
            // image, not the array's: {"image","curve"} yields [curve, image]; unknown strings are
            // ignored.
            if (allowed == null || allowed.isEmpty() || allowed.contains(type)) types.add(type);
        }
        return types;
    }
}
