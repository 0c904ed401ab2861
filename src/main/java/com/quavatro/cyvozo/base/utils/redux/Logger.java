/*
 * Middleware that builds a text line for each incoming action, forwards the action down the chain,
 * then builds one from the store state afterwards.
 */
package com.quavatro.cyvozo.base.utils.redux;

public class Logger<A, S> implements Store.Middleware<A, S> {

    public final String tag;

    public Logger(String tag) {
        this.tag = tag;
    }

    @Override
    public void dispatch(Store<A, S> store, A action, Store.NextDispatcher<A> nextDispatcher) {
        String request = "--> " + action.toString();
        nextDispatcher.dispatch(action);
        String response = "<-- " + store.getState().toString();
    }
}
