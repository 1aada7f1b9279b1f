/*
 * Settings of the message centre: the API host for each region ("env" of the app's getUser
 * answer). Both point at the app's own server on this machine (the stand-in server of
 * stubs/server, as in src/main/assets/app_config.properties).
 */
var MESSAGEFA_CONFIG = {
    hosts: {
        usprod: 'http://127.0.0.1:8090',
        shprod: 'http://127.0.0.1:8090'
    }
};
