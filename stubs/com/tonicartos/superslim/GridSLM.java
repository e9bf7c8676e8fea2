// Stand-in for SuperSLiM's GridSLM (com.tonicartos.superslim), which no registry serves.
// Written from the app's callers: only its LayoutParams are used, the RecyclerView layout params
// of a row (the first adapter position of the row's section, which they are told, is not used).
package com.tonicartos.superslim;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

public class GridSLM {

    public static class LayoutParams extends RecyclerView.LayoutParams {
        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }

        public LayoutParams(ViewGroup.MarginLayoutParams source) {
            super(source);
        }

        /** The params as GridSLM params: the same object when they already are, else a copy. */
        public static LayoutParams from(ViewGroup.LayoutParams source) {
            if (source == null) {
                return new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            if (source instanceof LayoutParams) {
                return (LayoutParams) source;
            }
            if (source instanceof ViewGroup.MarginLayoutParams) {
                return new LayoutParams((ViewGroup.MarginLayoutParams) source);
            }
            return new LayoutParams(source);
        }

        /**
         * The position is ignored in this stub, unlike SuperSLiM, whose layout params store it as
         * the first adapter position of the item's section.
         */
        public void setFirstPosition(int firstPosition) {
        }
    }
}
