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
    var TEXTS = {
        en: {
            title: 'Messages', chat: 'Chat', back: 'Back', loading: 'Loading...', empty: 'No messages yet',
            error: 'Messages could not be loaded', retry: 'Retry', link: 'Open link', from: 'From'
        },
        'zh-Hans': {
            title: '消息', chat: '聊天', back: '返回', loading: '加载中...', empty: '暂无消息',
            error: '消息加载失败', retry: '重试', link: '打开链接', from: '发送人'
        }
    };
    var VIDEO_TYPES = ['mp4', 'mov', 'm4v', '3gp'];

    var user = null;
    var host = '';
    var texts = TEXTS.en;
    var messages = [];

    function $(id) {
        return document.getElementById(id);
    }

    function el(tag, className, text) {
        var node = document.createElement(tag);
        if (className) {
            node.className = className;
        }
        if (text !== undefined && text !== null) {
            node.textContent = text;
        }
        return node;
    }

    function form(params) {
        var parts = [];
        for (var key in params) {
            if (params.hasOwnProperty(key)) {
                parts.push(encodeURIComponent(key) + '=' + encodeURIComponent(params[key]));
            }
        }
        return parts.join('&');
    }

    /** POSTs a form with the user's token; done(error, data) gets the envelope's data. */
    function api(path, params, done) {
        params.AccessCode = user.token;
        params.UserId = user.user_id;
        var xhr = new XMLHttpRequest();
        xhr.open('POST', host + path);
        xhr.setRequestHeader('Content-Type', 'application/x-www-form-urlencoded');
        xhr.onload = function () {
            var result;
            try {
                result = JSON.parse(xhr.responseText);
            } catch (e) {
                done('HTTP ' + xhr.status);
                return;
            }
            if (result.isSuccess) {
                done(null, result.data);
            } else {
                done(result.errMsg || 'error');
            }
        };
        xhr.onerror = function () {
            done('network');
        };
        xhr.send(form(params));
    }

    function pad(n) {
        return n < 10 ? '0' + n : '' + n;
    }

    function formatTime(millis) {
        var d = new Date(Number(millis));
        return d.getFullYear() + '-' + pad(d.getMonth() + 1) + '-' + pad(d.getDate()) + ' ' +
            pad(d.getHours()) + ':' + pad(d.getMinutes());
    }

    function senderName(p) {
        var s = p.sendUser || {};
        var first = s.FirstName || '';
        var last = s.LastName || '';
        return user.language === 'zh-Hans' ? last + first : (first + ' ' + last).trim();
    }

    function extension(url) {
        var path = (url || '').split('?')[0];
        var dot = path.lastIndexOf('.');
        return dot < 0 ? '' : path.substring(dot + 1).toLowerCase();
    }

    function showState(text, withRetry) {
        var main = $('main');
        main.innerHTML = '';
        var box = el('div', 'state', text);
        if (withRetry) {
            var retry = el('button', null, texts.retry);
            retry.onclick = load;
            box.appendChild(el('br'));
            box.appendChild(retry);
        }
        main.appendChild(box);
    }

    /** The own channel first, then each class channel; only enabled announcements are kept. */
    function load() {
        showState(texts.loading);
        api('/message/token', {}, function (error, token) {
            if (error) {
                showState(texts.error, true);
                return;
            }
            api('/message/classchannels', {ChannelId: token.channel_id}, function (error, classChannels) {
                if (error) {
                    showState(texts.error, true);
                    return;
                }
                var channels = [token.channel_id].concat(classChannels || []);
                var all = [];
                var next = function (i) {
                    if (i >= channels.length) {
                        all.sort(function (a, b) {
                            return Number(b.created_at) - Number(a.created_at);
                        });
                        messages = all;
                        showList();
                        return;
                    }
                    api('/message/list', {ChannelId: channels[i]}, function (error, list) {
                        if (error) {
                            showState(texts.error, true);
                            return;
                        }
                        for (var k = 0; k < list.length; k++) {
                            var m = list[k];
                            if (m.message_type === 'CF_ANNOUNCEMENT' && m.parameters && m.parameters.Disable !== 1) {
                                all.push(m);
                            }
                        }
                        next(i + 1);
                    });
                };
                next(0);
            });
        });
    }

    function showList() {
        $('pageTitle').textContent = texts.title;
        $('btnBack').className = 'hidden';
        var main = $('main');
        main.innerHTML = '';
        if (messages.length === 0) {
            showState(texts.empty);
            return;
        }
        for (var i = 0; i < messages.length; i++) {
            main.appendChild(card(messages[i]));
        }
    }

    function card(m) {
        var p = m.parameters;
        var node = el('div', 'card');
        node.appendChild(el('div', 'title', p.title || ''));
        node.appendChild(el('div', 'meta', senderName(p) + '  ' + formatTime(m.created_at)));
        node.appendChild(el('div', 'summary', p.content || ''));
        if (!p.isRead) {
            node.appendChild(el('span', 'dot'));
        }
        node.onclick = function () {
            showDetail(m);
        };
        return node;
    }

    function showDetail(m) {
        var p = m.parameters;
        JSBridge.call('hideBottomBar');
        $('pageTitle').textContent = p.title || texts.title;
        $('btnBack').className = '';
        var main = $('main');
        main.innerHTML = '';
        var box = el('div', 'detail');
        box.appendChild(el('div', 'title', p.title || ''));
        box.appendChild(el('div', 'meta', texts.from + ': ' + senderName(p) + '  ' + formatTime(m.created_at)));
        box.appendChild(el('div', 'content', p.content || ''));
        if (p.media && p.media.originalImageUrl) {
            var img = el('img');
            img.src = p.media.originalImageUrl;
            img.onclick = function () {
                readFile(p.media.originalImageUrl, p.title || '');
            };
            box.appendChild(img);
        }
        var files = p.attachment || [];
        for (var i = 0; i < files.length; i++) {
            box.appendChild(fileRow(files[i]));
        }
        if (p.url) {
            var link = el('a', 'link', texts.link);
            link.href = 'javascript:void(0)';
            link.onclick = function () {
                JSBridge.call('openExternalLink', 'title=' + encodeURIComponent(p.title || '') + '&url=' + p.url);
            };
            box.appendChild(link);
        }
        main.appendChild(box);
        window.scrollTo(0, 0);
        markRead(m);
    }

    function fileRow(file) {
        var row = el('a', 'file', file.name || '');
        row.href = 'javascript:void(0)';
        row.appendChild(el('span', 'size', file.size || ''));
        row.onclick = function () {
            if (VIDEO_TYPES.indexOf(extension(file.url)) >= 0) {
                JSBridge.call('openVideo', 'url=' + file.url);
            } else {
                readFile(file.url, file.name || '');
            }
        };
        return row;
    }

    /** The app shows pictures itself and downloads other files into its document reader. */
    function readFile(url, name) {
        JSBridge.call('readFile', 'url=' + encodeURIComponent(url) + '&name=' + encodeURIComponent(name));
    }

    function markRead(m) {
        var p = m.parameters;
        if (p.isRead || !p.announcementId) {
            return;
        }
        api('/message/readannouncement', {AnnouncementId: p.announcementId}, function (error) {
            if (!error) {
                p.isRead = true;
            }
        });
    }

    function back() {
        JSBridge.call('showBottomBar');
        showList();
    }

    function start() {
        $('btnBack').onclick = back;
        $('btnChat').onclick = function () {
            JSBridge.call('openJChat');
        };
        JSBridge.call('getUser', null, function (data) {
            user = data;
            texts = TEXTS[user.language] || TEXTS.en;
            host = MESSAGEFA_CONFIG.hosts[user.env] || MESSAGEFA_CONFIG.hosts.usprod;
            $('btnBack').textContent = texts.back;
            $('btnChat').textContent = texts.chat;
            $('pageTitle').textContent = texts.title;
            load();
        });
    }

    return {start: start};
})();

document.addEventListener('DOMContentLoaded', MessageCentre.start);
