/*
 * Keeps an ordered list of layers, draws them in list order, toggles their visibility by name, and
 * sets or clears each layer's manager field as layers are added, inserted, removed or cleared.
 */
package com.ixvator.view.dynamic;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import java.util.Vector;

public class LayerManager {
	public Vector<Layer> mVector;

	public LayerManager() {
		mVector = new Vector<Layer>();
	}

	public void drawElements(View master, Canvas canvas, Paint paint) {
		Layer layer;
		// Index order is paint order, so later layers are drawn over earlier ones.
		for(int i=0; i < mVector.size(); i++) {
			layer = mVector.elementAt(i);
			layer.drawSelf(master, canvas, paint);
		}
	}
	
	public void showSprite(String[] names, boolean isShow) {
		if (names == null) {
			return;
		}
		for (int i=0; i < names.length; i++) {
			if (Utils.isEmpty(names[i])) {
				continue;
			}
			for (int j=0; j < mVector.size(); j++) {
				Layer layer = mVector.elementAt(j);
				// Names match ignoring case, and only the first layer with a given name is
				// changed.
				if (names[i].equalsIgnoreCase(layer.name)) {
					layer.setVisiblity(isShow);
					break;
				}
			}
		}
	}

	public synchronized void addLayer(Layer layer) {
		mVector.add(layer);
		layer.layerManager = this;
	}

	public synchronized void deleteLayer(Layer layer) {
		mVector.remove(layer);
		layer.layerManager = null;
	}

	public void insert(Layer layer, Layer before) {
		// If before is not in the list, nothing is inserted and layer keeps its old manager.
		for (int i = 0; i < mVector.size(); i++) {
			if (before == mVector.elementAt(i)) {
				mVector.insertElementAt(layer, i);
				layer.layerManager = this;
				break;
			}
		}
	}

	public void clear() {
		for (int i = 0; i < mVector.size(); i++) {
			Layer layer = mVector.elementAt(i);
			layer.layerManager = null;
		}
		mVector.clear();
	}
}
