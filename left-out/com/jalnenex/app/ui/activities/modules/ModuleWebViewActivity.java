// Library-copy parts of com/jalnenex/app/ui/activities/modules/ModuleWebViewActivity.java (first commit), left out of the build: no app code reaches them.
            final RequestBuilder requestBuilder = RequestFactory.connect(url);
            requestBuilder.headers(header);
            requestBuilder.request.lenient = true;
            requestBuilder.timeout((int) TimeUnit.SECONDS.toMillis(120));
            return requestBuilder.get();
        final RequestBuilder requestBuilder = RequestFactory.connect(url);
        requestBuilder.request.lenient = true;
        requestBuilder.timeout((int) TimeUnit.SECONDS.toMillis(120));
        return requestBuilder.get();
