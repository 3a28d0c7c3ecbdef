package com.talvetra.net.http.event;

/** Posted (sticky) once the IM login has finished. */
public class LoginSuccessEvent {
}
