/*
 * Implements MyLogger by writing every message to standard output with a fixed level prefix and no
 * level filtering. getLogger ignores its argument and returns this same instance, so all callers
 * share one logger and the output does not show which class logged. The variants that take a
 * Throwable append its stack trace and the traces of its causes, built by getTrowableString.
 */
package com.baidu.drapi.drps.common.log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;

public class ConsoleLogger
        implements MyLogger {

    /**
     * The prefixes carry both the class tag and the level, so warn("x") prints
     * "[ConsoleLogger][WARN] x".
     */
    private static final String TRACE = "[ConsoleLogger][TRACE] ";
    private static final String DEBUG = "[ConsoleLogger][DEBUG] ";
    private static final String INFO = "[ConsoleLogger][INFO] ";
    private static final String WARN = "[ConsoleLogger][WARN] ";
    private static final String ERROR = "[ConsoleLogger][ERROR] ";

    @Override
    public MyLogger getLogger(String name) {
        return this;
    }

    @Override
    public MyLogger getLogger(Class clazz) {
        return this;
    }

    @Override
    public void trace(String msg) {
        System.out.println(TRACE + msg);
    }

    @Override
    public void trace(String msg, Throwable t) {
        String str = getTrowableString(t);
        System.out.println(TRACE + msg + str);
    }

    /**
     * Returns "" for a null throwable, so the message prints unchanged; otherwise returns a
     * leading space followed by the printed traces.
     */
    private static String getTrowableString(Throwable t) {
        String str;
        if (t != null) {
            ByteArrayOutputStream out = null;
            try {

                out = new ByteArrayOutputStream();
                PrintStream pout = new PrintStream(out);
                // Prints t, then each cause in turn, into the same buffer; an exception with one
                // cause writes two traces, one after the other.
                do {
                    t.printStackTrace(pout);
                    t = t.getCause();
                }
                while (t != null);

                // PrintStream and new String both use the platform default charset, so the bytes
                // decode back to the text that was written.
                str = " " + new String(out.toByteArray());
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            str = "";
        }
        return str;
    }

    @Override
    public void debug(String msg) {
        System.out.println(DEBUG + msg);
    }

    @Override
    public void debug(String msg, Throwable t) {
        String str = getTrowableString(t);
        System.out.println(DEBUG + msg + str);
    }

    @Override
    public void info(String msg) {
        System.out.println(INFO + msg);
    }

    @Override
    public void info(String msg, Throwable t) {
        String str = getTrowableString(t);
        System.out.println(INFO + msg + str);
    }

    @Override
    public void warn(String msg) {
        System.out.println(WARN + msg);
    }

    @Override
    public void warn(String msg, Throwable t) {
        String str = getTrowableString(t);
        System.out.println(WARN + msg + str);
    }

    @Override
    public void error(String msg) {
        System.out.println(ERROR + msg);
    }

    @Override
    public void error(String msg, Throwable t) {
        String str = getTrowableString(t);
        System.out.println(ERROR + msg + str);
    }
    
    public static void main(String[] args) {
		// Integer.parseInt accepts leading zeros, so this prints 1.
		int num=Integer.parseInt("01");
		System.out.println(num);
	}
}
