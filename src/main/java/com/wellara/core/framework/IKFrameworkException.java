package com.wellara.core.framework;

/**
 * A misuse of the component framework, such as registering one service twice.
 */
public class IKFrameworkException extends RuntimeException {

    public IKFrameworkException(String message) {
        super(message);
    }
}
