package com.renritor.net.auth.aws;

/** The AWS keys of a Neptune connection. */
public class AuthModelAWSNeptuneCredentials extends AuthModelAWSCredentials {
}
