/*
 * Base for dispatch commands that run no function: it reports false from isExecuteFunction and an
 * empty function name.
 */
package com.prinenia.dispatcher.executor;

public abstract class AbstractExecuteCommand<R> implements DispatchAbstractStatement.ExecuteCommand<R> {

    @Override
    public String getFunctionName() {
        return "";
    }

    @Override
    public boolean isExecuteFunction() {
        return false;
    }
}
