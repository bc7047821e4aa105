/* Injected by WebActivity as a javascript: URL on every intercepted request, so: block comments
   only (a URL loses its line breaks), no percent sign, and the proxy is installed once per page.
   It wraps XMLHttpRequest.send and keeps window.__ajaxPending, the number of ajax requests still
   running on the page; requests themselves go through unchanged. */
(function () {
    if (window.__proxyAjax1 || !window.XMLHttpRequest) {
        return;
    }
    window.__proxyAjax1 = true;
    window.__ajaxPending = 0;
    var originalSend = XMLHttpRequest.prototype.send;
    XMLHttpRequest.prototype.send = function () {
        window.__ajaxPending++;
        this.addEventListener('loadend', function () {
            window.__ajaxPending--;
        });
        return originalSend.apply(this, arguments);
    };
})();
