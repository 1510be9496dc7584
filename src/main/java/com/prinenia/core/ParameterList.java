package com.prinenia.core;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The parameters set (and out parameters registered) on a prepared or callable statement, kept to be set again on
 * another one: a recorder in front of the statement.
 */
public class ParameterList implements InvocationHandler {
    private final PreparedStatement target;
    private final Map<List<Object>, Object[]> calls = new LinkedHashMap<List<Object>, Object[]>();

    public ParameterList(PreparedStatement target) {
        this.target = target;
    }

    /**
     * The statement as the given interface, recording its parameters here.
     */
    public PreparedStatement recorder(Class<? extends PreparedStatement> type) {
        return (PreparedStatement) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, this);
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        String name = method.getName();
        if (name.equals("clearParameters")) {
            calls.clear();
        } else if ((name.startsWith("set") || name.startsWith("register")) && args != null && args.length > 1) {
            calls.put(Arrays.asList(name.startsWith("set"), args[0]), new Object[]{method, args});
        }
        try {
            return method.invoke(target, args);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }

    /**
     * Sets the parameters of another list on this one's statement.
     */
    public void setFrom(ParameterList other) throws SQLException {
        for (Object[] call : other.calls.values().toArray(new Object[0][])) {
            try {
                invoke(null, (Method) call[0], (Object[]) call[1]);
            } catch (SQLException | RuntimeException e) {
                throw e;
            } catch (Throwable e) {
                throw new SQLException(e);
            }
        }
    }
}
