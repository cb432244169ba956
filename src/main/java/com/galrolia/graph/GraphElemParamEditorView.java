/*
 * Editor view whose confirm only runs the confirmation callback, and whose cancel first calls
 * refreshLocalData and then the cancellation callback. It also calls refreshLocalData on every
 * data change from its element, and a null callback is skipped.
 */
package com.galrolia.graph;

public interface GraphElemParamEditorView<T> extends GraphElemViewI<T> {

    void setOnConfirmation(Runnable onConfirmation);
    void setOnCancellation(Runnable onCancellation);
    Runnable getOnConfirmation();
    Runnable getOnCancellation();

    default void confirmLocalData(){
        Runnable onConfirmation = getOnConfirmation();
        if(onConfirmation != null) {
            onConfirmation.run();
        }
    }

    default void cancelLocalData(){
        refreshLocalData();
        Runnable onCancellation = getOnCancellation();
        if(onCancellation != null) {
            onCancellation.run();
        }
    }

    @Override
    default void onDataChanged(GraphElem<T> graphElem) {
        refreshLocalData();
    }

    void refreshLocalData();

}
