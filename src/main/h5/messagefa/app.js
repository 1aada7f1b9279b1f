/*
 * The message centre of the Messages tab: the announcements of the user's own channel and class
 * channels, newest first, each opening to its text, picture, attachments and link.
 *
 * The page talks to the app through JSBridge: a call loads jsbridge://<callbackId>/<name>[?query]
 * in a hidden frame, and the app answers a bridge that returns data by running
 * JSBridge.receiveMessage({bridgeName: ..., data: ..., callbackId: ...}).
 */
var JSBridge = (function () {
    var callbacks = {};
    var nextId = 1;

    function call(name, query, callback) {
        var id = nextId++;
        if (callback) {
            callbacks[id] = callback;
        }
        var frame = document.createElement('iframe');
        frame.style.display = 'none';
        frame.src = 'jsbridge://' + id + '/' + name + (query ? '?' + query : '');
        document.body.appendChild(frame);
        setTimeout(function () {
            document.body.removeChild(frame);
        }, 100);
    }

    function receiveMessage(message) {
        var callback = callbacks[message.callbackId];
        delete callbacks[message.callbackId];
        if (callback) {
            callback(message.data);
        }
    }

    return {call: call, receiveMessage: receiveMessage};
})();

var MessageCentre = (function () {
    var user = null;
    var host = '';
    var messages = [];

    function $(id) {
        return document.getElementById(id);
    }

    function el(tag, className, text) {
        var node = document.createElement(tag);
        node.className = className || '';
        node.textContent = text || '';
        return node;
    }

    /** POSTs a form with the user's token; done(error, data) gets the envelope's data. */
    function api(path, params, done) {
        var body = 'AccessCode=' + encodeURIComponent(user.token);
        for (var key in params) {
            body += '&' + key + '=' + encodeURIComponent(params[key]);
        }
        var xhr = new XMLHttpRequest();
        xhr.open('POST', host + path);
        xhr.setRequestHeader('Content-Type', 'application/x-www-form-urlencoded');
        xhr.onload = function () {
            var result;
            try {
                result = JSON.parse(xhr.responseText);
            } catch (e) {
                result = {errMsg: 'HTTP ' + xhr.status};
            }
            done(result.isSuccess ? null : result.errMsg || 'error', result.data);
        };
        xhr.onerror = function () {
            done('network');
        };
        xhr.send(body);
    }

    function showState(text) {
        $('main').innerHTML = '';
        $('main').appendChild(el('div', 'state', text));
    }

    /** The own channel first, then each class channel; only enabled announcements are kept. */
    function load() {
        api('/message/token', {}, function (error, token) {
            if (error) {
                return showState(error);
            }
            api('/message/classchannels', {ChannelId: token.channel_id}, function (error, classChannels) {
                if (error) {
                    return showState(error);
                }
                var channels = [token.channel_id].concat(classChannels || []);
                var all = [];
                var next = function (i) {
                    if (i >= channels.length) {
                        messages = all.sort(function (a, b) {
                            return Number(b.created_at) - Number(a.created_at);
                        });
                        return showList();
                    }
                    api('/message/list', {ChannelId: channels[i]}, function (error, list) {
                        if (error) {
                            return showState(error);
                        }
                        list.forEach(function (m) {
                            if (m.message_type === 'CF_ANNOUNCEMENT' && m.parameters && m.parameters.Disable !== 1) {
                                all.push(m);
                            }
                        });
                        next(i + 1);
                    });
                };
                next(0);
            });
        });
    }

    function showList() {
        $('btnBack').className = 'hidden';
        $('main').innerHTML = '';
        if (messages.length === 0) {
            showState('No messages yet');
        }
        messages.forEach(function (m) {
            var node = el('div', 'card');
            node.appendChild(el('div', 'title', m.parameters.title));
            node.appendChild(el('div', 'summary', m.parameters.content));
            if (!m.parameters.isRead) {
                node.appendChild(el('span', 'dot'));
            }
            node.onclick = function () {
                showDetail(m);
            };
            $('main').appendChild(node);
        });
    }

    function showDetail(m) {
        var p = m.parameters;
        JSBridge.call('hideBottomBar');
        $('btnBack').className = '';
        var box = el('div', 'detail');
        box.appendChild(el('div', 'title', p.title));
        box.appendChild(el('div', 'content', p.content));
        if (p.media && p.media.originalImageUrl) {
            var img = el('img');
            img.src = p.media.originalImageUrl;
            img.onclick = function () {
                readFile(p.media.originalImageUrl, p.title || '');
            };
            box.appendChild(img);
        }
        (p.attachment || []).forEach(function (file) {
            var row = el('a', 'file', file.name);
            row.onclick = function () {
                if (/\.(mp4|mov|m4v|3gp)$/i.test(file.url.split('?')[0])) {
                    JSBridge.call('openVideo', 'url=' + file.url);
                } else {
                    readFile(file.url, file.name || '');
                }
            };
            box.appendChild(row);
        });
        if (p.url) {
            var link = el('a', 'file', p.url);
            link.onclick = function () {
                JSBridge.call('openExternalLink', 'title=' + encodeURIComponent(p.title || '') + '&url=' + p.url);
            };
            box.appendChild(link);
        }
        $('main').innerHTML = '';
        $('main').appendChild(box);
        window.scrollTo(0, 0);
        if (!p.isRead && p.announcementId) {
            api('/message/readannouncement', {AnnouncementId: p.announcementId}, function (error) {
                p.isRead = !error;
            });
        }
    }

    /** The app shows pictures itself and downloads other files into its document reader. */
    function readFile(url, name) {
        JSBridge.call('readFile', 'url=' + encodeURIComponent(url) + '&name=' + encodeURIComponent(name));
    }

    function start() {
        $('btnBack').onclick = function () {
            JSBridge.call('showBottomBar');
            showList();
        };
        $('btnChat').onclick = function () {
            JSBridge.call('openJChat');
        };
        JSBridge.call('getUser', null, function (data) {
            user = data;
            host = MESSAGEFA_CONFIG.hosts[user.env] || MESSAGEFA_CONFIG.hosts.usprod;
            load();
        });
    }

    return {start: start};
})();

document.addEventListener('DOMContentLoaded', MessageCentre.start);
