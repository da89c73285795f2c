package com.talleto.pdfscanner

// FilesScreen - default content type for list items
internal val filesItemContentType: (Any?) -> Any? = { null }
