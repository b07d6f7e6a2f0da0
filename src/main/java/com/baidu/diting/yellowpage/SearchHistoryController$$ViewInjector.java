/*
 * Binds the title, clear button and container views of a SearchHistoryController from a source
 * view, and sends clear-button clicks to its onClearClicked method; reset nulls the same three
 * fields.
 */
package com.baidu.diting.yellowpage;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.daldato.dxbb.R;

public class SearchHistoryController$$ViewInjector
{


    public static void inject(ButterKnife.Finder finder, final SearchHistoryController target, Object source)
    { 
        target.mTitleView = (TextView)finder.findRequiredView(source, R.id.title, "field 'mTitleView'");
        View view;
        // The clear button is looked up once, and that one view is both stored in mClearBtn and
        // given the click listener.
        view = finder.findRequiredView(source, R.id.clear_btn, "field 'mClearBtn' and method 'onClick'");
        target.mClearBtn = (TextView)view;
        view.setOnClickListener(
            new View.OnClickListener() { 
                @Override
                public void onClick(
                    View clickedView) { 
                    target.onClearClicked(clickedView);
                }
            }
       );
        target.mContainer = (ViewGroup)finder.findRequiredView(source, R.id.container, "field 'mContainer'");
    }

    /**
     * Dropping these references stops the controller from holding the views; onClearClicked then
     * does nothing, because mContainer is null until inject runs again.
     */
    public static void reset(SearchHistoryController target)
    { 
        target.mTitleView = null;
        target.mClearBtn = null;
        target.mContainer = null;
    }

}
