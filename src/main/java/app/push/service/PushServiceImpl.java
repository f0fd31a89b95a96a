package app.push.service;

/**
 * The registered PushService; it carries no state or behaviour of its own.
 */
public class PushServiceImpl implements PushService {
}
