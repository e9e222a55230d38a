/*
 * Builds land polygons from a text asset and adds them to the given map layers in file order, all
 * painted with one solid fill colour.
 */
package com.valtavo.free.unlimited.util.map;

import android.content.Context;
import android.support.v4.content.ContextCompat;

import com.valtavo.free.unlimited.R;

import org.mapsforge.core.graphics.Paint;
import org.mapsforge.core.graphics.Style;
import org.mapsforge.core.model.LatLong;
import org.mapsforge.map.android.graphics.AndroidGraphicFactory;
import org.mapsforge.map.layer.Layers;
import org.mapsforge.map.layer.overlay.Polygon;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Fills the base layers of the home map: the land of assets/land.txt as solid shapes on the map's
 * background sea.
 */
public class MapCreator {

    public MapCreator(Context context, Layers layers) {
        Paint land = AndroidGraphicFactory.INSTANCE.createPaint();
        land.setColor(ContextCompat.getColor(context, R.color.mapLand));
        land.setStyle(Style.FILL);
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open("land.txt")))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.startsWith("#"))
                    continue;
                // A null stroke paint draws only the fill, with no outline.
                Polygon polygon = new Polygon(land, null, AndroidGraphicFactory.INSTANCE);
                // Each line is one shape made of lat lon pairs separated by semicolons, e.g. 60.1
                // 24.9; 59.4 24.7; 59.9 22.0 gives three corners; a blank line has no number and
                // throws NumberFormatException.
                for (String point : line.split(";")) {
                    String[] latLon = point.trim().split(" ");
                    polygon.getLatLongs().add(new LatLong(Double.parseDouble(latLon[0]), Double.parseDouble(latLon[1])));
                }
                layers.add(polygon);
            }
        } catch (IOException e) {
            throw new IllegalStateException("land.txt can't be read", e);
        }
    }
}
