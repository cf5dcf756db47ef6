// Stand-in for AWS Amplify's Consumer: a callback that receives one value.
package com.amplifyframework.core;

public interface Consumer<T> {
    void accept(T value);
}
